/*
 * Writes values into a fixed array allocated once at the given capacity, advancing iMemoryPosition
 * after each write. Integers are stored little-endian. Strings are written either zero-terminated
 * or padded to a fixed size. None of the writers grow the array, so the capacity must cover the
 * header plus the whole body.
 */
package com.garleto.garleto.ptl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class ptl_put_mem extends ptl_parent {
    int iForResetPosition;

    public ptl_put_mem(int iMemoryCapacityIn){
        iMemoryCapacity = iMemoryCapacityIn;
        pMemoryBuffer = new byte[iMemoryCapacityIn];
        iForResetPosition = 0;
    }

    /**
     * Has no capacity check, so arraycopy throws IndexOutOfBoundsException if the bytes do not
     * fit.
     */
    public void PutMemory(byte[] pMemory, int iLength){
        System.arraycopy(pMemory,0,pMemoryBuffer,iMemoryPosition,iLength);
        iMemoryPosition += iLength;
    }

    public void PutByte(byte uValue){
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(uValue);

        System.arraycopy(buffer.array(),0,pMemoryBuffer,iMemoryPosition,1);
        iMemoryPosition += 1;
    }

    public void PutSwitch(boolean bSwitch){
        PutBool08(bSwitch);
    }

    public void PutBool08(boolean bBool){
        short value = bBool?(short)1:0;
        PutUInt08(value);
    }

    public void PutBool8(int uBool){
        PutUInt08(uBool);
    }

    /**
     * putShort in little-endian order puts the low byte first, so copying byte 0 keeps the low 8
     * bits. For example, 300 is written as 44.
     */
    public void PutUInt08(int uValue){
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short)uValue);

        System.arraycopy(buffer.array(),0,pMemoryBuffer,iMemoryPosition,1);
        iMemoryPosition += 1;

    }

    /**
     * Keeps the low 16 bits, so 70000 is written as 4464.
     */
    public void PutUInt16(int uValue){
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short)uValue);

        System.arraycopy(buffer.array(),0,pMemoryBuffer,iMemoryPosition,2);
        iMemoryPosition += 2;
    }

    /**
     * The cast keeps only the low 32 bits of the long.
     */
    public void PutUInt32(long ulValue){
        PutUInt32((int) ulValue);
    }

    public void PutUInt32(int ulValue){
        ByteBuffer buffer = ByteBuffer.allocate(32);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(ulValue);

        System.arraycopy(buffer.array(),0,pMemoryBuffer,iMemoryPosition,4);
        iMemoryPosition += 4;
    }

    public void PutUInt64(long ulValue){
        ByteBuffer buffer = ByteBuffer.allocate(64);

        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putLong(ulValue);

        System.arraycopy(buffer.array(),0,pMemoryBuffer,iMemoryPosition,8);
        iMemoryPosition += 8;
    }

    /**
     * Writes the encoded bytes followed by a zero. For example, "Al" becomes 'A', 'l', 0 and
     * advances 3. An empty string writes just the zero. Code type 0 uses getBytes(), which encodes
     * with the platform default charset.
     */
    public void PutString(short iCodeType,String pszString){
        int iPutLength = pszString.length();
        if(iPutLength > 0){
            byte [] baucBuffer = null;
            if(0 == iCodeType){
                baucBuffer = pszString.getBytes();
            } else if(1 == iCodeType){
                baucBuffer = pszString.getBytes(Charset.forName("UTF-8"));
            }

            System.arraycopy(baucBuffer,0,pMemoryBuffer,iMemoryPosition,baucBuffer.length);
            iMemoryPosition += baucBuffer.length;
        }
        pMemoryBuffer[iMemoryPosition] = 0;
        iMemoryPosition += 1;
    }

    public void PutUniString(String pszString){
        PutString((short)1,pszString);
    }

    public void PutAniString(String pszString){
        PutString((short)0,pszString);
    }

    /**
     * Fills exactly iMemoryCapacityIn bytes. For example, "abc" in an 8-byte field writes 3 bytes
     * plus 5 zeros. Longer text is cut at the field size, and a null or empty string writes all
     * zeros, so the cursor always advances by iMemoryCapacityIn.
     */
    public void PutString(short iCodeType, String pszString,int iMemoryCapacityIn){
        byte[] baucBuffer = null;
        boolean b = false;
        int iPutLength = iMemoryCapacityIn;

        if(pszString != null && pszString.length() > 0){
            if(0 == iCodeType){
                baucBuffer = pszString.getBytes();
            } else if(1 == iCodeType){
                baucBuffer = pszString.getBytes(Charset.forName("UTF-8"));
            }
            iPutLength = Math.min(baucBuffer.length, iMemoryCapacityIn);
            System.arraycopy(baucBuffer,0,pMemoryBuffer,iMemoryPosition,iPutLength);
            iMemoryPosition += iPutLength;

            // pad the rest of the fixed-size field with zeros
            iPutLength = iMemoryCapacityIn - iPutLength;
            if(iPutLength > 0) {
                for(int i = 0; i < iPutLength; i++)
                    pMemoryBuffer[iMemoryPosition + i] = 0;
                iMemoryPosition += iPutLength;
            }
            b = true;
        }

        if(!b){
            for(int i = 0; i < iMemoryCapacityIn; i++)
                pMemoryBuffer[iMemoryPosition + i] = 0;
            iMemoryPosition += iMemoryCapacityIn;
        }
    }

}
