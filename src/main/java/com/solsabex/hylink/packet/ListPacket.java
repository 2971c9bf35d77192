/*
 * Reads up to eight id bytes into ids. needsMaintenance is set when id 113 appears, and hasError
 * when any id other than 66, 67, 79 or 113 appears.
 */
package com.solsabex.hylink.packet;

import java.util.Vector;

public final class ListPacket extends Packet {

    public Vector<Integer> ids = new Vector<>();
    public boolean hasError = false;
    public boolean needsMaintenance = false;

    public ListPacket(byte[] data)
    {
        super(data, 8);

        parseEntries();
    }

    private void parseEntries()
    {
        // A zero first byte means no entries, so both flags stay false and ids stays empty.
        this.hasError = (data[0] & 0xFF) > 0;
        this.needsMaintenance = false;

        if(!this.hasError)
            return;

        this.hasError = false;

        // The loop stops at the first zero byte: 66, 5, 0 adds 66 and 5, and 5 sets hasError.
        for(int i = 0; i < 8; i++) {
            byte value = getByte(i);
            if(value == 0)
                break;

            // Ids keep their signed byte value, so 0x90 is stored as -112.
            this.ids.add((int) value);
            switch (value)
            {
                // These ids leave hasError unchanged
                case 66:
                case 67:
                case 79:
                    break;

                case 113:
                    this.needsMaintenance = true;
                    break;

                default:
                    this.hasError = true;
                    break;
            }
        }
    }

    public final byte getByte(int pos) {
        if (pos < data.length) {
            return data[pos];
        }
        return 0;
    }
}
