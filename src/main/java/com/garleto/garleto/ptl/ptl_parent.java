/*
 * Holds the state that readers and writers share: the byte array, its capacity, and the cursor
 * position. It also defines the four marker bytes that every header carries.
 */
package com.garleto.garleto.ptl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ptl_parent {
    public static final byte def_PTL_HEAD_1 =	(byte)0x1C;
    public static final byte def_PTL_HEAD_2 =	(byte)0x1F;
    public static final byte def_PTL_HEAD_3 =	(byte)0x1E;
    public static final byte def_PTL_HEAD_4 =	(byte)0x1D;

    protected int iMemoryPosition;
    protected int iMemoryCapacity;
    protected byte [] pMemoryBuffer;


    public ptl_parent(){
        iMemoryPosition = 0;
        iMemoryCapacity = 0;
    }

    public int GetPosition(){
        return iMemoryPosition;
    }

    public int GetCapacity(){
        return iMemoryCapacity;
    }

    /**
     * Writes the current position little-endian into bytes 0 to 3, the header's length field, and
     * returns the whole array, which is capacity bytes long. It must be called after the last put,
     * and the send length comes from GetPosition.
     */
    public byte [] GetBuffer(){
        ByteBuffer buffer;
        buffer = ByteBuffer.allocate(32);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(iMemoryPosition);

        System.arraycopy(buffer.array(),0,pMemoryBuffer,0,4);
        return pMemoryBuffer;
    }

    public byte [] GetPureBuffer(){
        return pMemoryBuffer;
    }

}
