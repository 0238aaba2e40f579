/*
 * Notification categories, each with a one-byte wire code from 0 to 11.
 */
package com.quanotra.ble.mercury.notification;

public enum CategoryId {

    OTHER((byte)0),
    COMING_CALL((byte)1),
    MISSED_CALL((byte)2),
    VOICE_MAIL((byte)3),
    SOCIAL((byte)4),
    SCHEDULE((byte)5),
    EMAIL((byte)6),
    NEWS((byte)7),
    FITNESS((byte)8),
    BUSINESS_FINANCE((byte)9),
    LOCATION((byte)10),
    ENTERTAINMENT((byte)11);

    private final byte code;

    CategoryId(byte code){
        this.code = code;
    }

    public byte getCode(){
        return code;
    }


    /**
     * Compares after casting to byte, so 256 matches code 0. Any value with no matching code also
     * falls back to OTHER.
     */
    public static CategoryId getByValue(int value){
        for(CategoryId categoryId : values()){
            if(categoryId.getCode() == (byte)value){
                return categoryId;
            }
        }

        return OTHER;
    }

}
