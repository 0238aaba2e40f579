/*
 * Wraps a decoded sleep message so its fields carry the static sleep definitions, and makes
 * setters add a field from that definition on first use. getDefinition picks the definition by the
 * message's number.
 */
package com.garmin.fit;

/**
 * Base of the maker's own messages (sleep_info 65533, sleep_data 65534), whose definitions the
 * served Factory does not hold: a field being set takes its definition from the message's static
 * one, and the fields of a decoded message, which the decoder could only read raw, are given
 * their definitions (name, scale, units).
 */
public class MioMesg extends Mesg {

    protected MioMesg(final Mesg mesg) {
        super(mesg);
        // Any number other than 65533 gets the sleep_data definition.
        Mesg definition = getDefinition(num);
        name = definition.name;
        for (Field field : mesg.getFields()) {
            Field defined = definition.getField(field.getNum());
            if (defined != null) {
                // A copy is made so the static definition never receives this message's values;
                // raw values are copied index by index, so array fields keep their length. Fields
                // with no definition stay as the base copy left them.
                defined = new Field(defined);
                for (int i = 0; i < field.getNumValues(); i++) {
                    defined.setRawValue(i, field.getRawValue(i));
                }
                setField(defined);
            }
        }
    }

    @Override
    public void setFieldValue(int num, int index, Object value, int subFieldIndex) {
        // A field is added only when it is not yet present, so repeated sets reuse one field; the
        // added field is a copy of the definition's field.
        if (getField(num) == null) {
            addField(new Field(getDefinition(this.num).getField(num)));
        }
        super.setFieldValue(num, index, value, subFieldIndex);
    }

    private static Mesg getDefinition(int num) {
        return (num == 65533) ? SleepInfoMesg.sleepInfoMesg : SleepDataMesg.sleepDataMesg;
    }
}
