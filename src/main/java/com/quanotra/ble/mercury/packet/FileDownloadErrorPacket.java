/*
 * Marks a file download error event; it reads no payload bytes, and its error message is just the
 * type name.
 */
package com.quanotra.ble.mercury.packet;

public class FileDownloadErrorPacket
extends
EventPacket {

public FileDownloadErrorPacket(Decoder decoder)
{
super(Type.FILE_DOWNLOAD_ERROR_PACKET);
}

public Error getErrorMessage()
{
return new Error(this.getType()
.name());
}

}
