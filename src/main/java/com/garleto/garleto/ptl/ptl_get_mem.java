/*
 * Moves a read cursor through a received byte array whose usable length is the given capacity.
 * Each getter reads at iMemoryPosition and advances it, so values must be read in the order they
 * were written. Integers are little-endian. Strings are either zero-terminated or fixed-length,
 * and the code type 0 or 1 selects ASCII or UTF-8.
 */
package com.garleto.garleto.ptl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class ptl_get_mem extends ptl_parent{

    public ptl_get_mem(byte [] pMemoryBuffer, int iMemoryCapacity){
        this.iMemoryCapacity = iMemoryCapacity;
        this.pMemoryBuffer = pMemoryBuffer;
    }

    /**
     * Unlike GetUInt08 this has no capacity check, so reading past the array end throws
     * ArrayIndexOutOfBoundsException.
     */
    public byte GetByte(){
        byte value = pMemoryBuffer[iMemoryPosition];
        iMemoryPosition += 1;
        return value;
    }

    /**
     * Copies at most the bytes left before capacity. For example, with capacity 20, position 16
     * and iLength 10, it copies 4 bytes and leaves the position at 20.
     */
    public void GetMemory(byte[] pMemory, int iLength){
        int iRealLength = iLength;

        if((iMemoryCapacity - iMemoryPosition)  <= iRealLength)
            iRealLength = iMemoryCapacity - iMemoryPosition;

        System.arraycopy(pMemoryBuffer,iMemoryPosition,pMemory,0,iRealLength);
        iMemoryPosition += iRealLength;

    }

    /**
     * Copies up to pMemory.length bytes of a zero-terminated field, but always advances past the
     * whole field and its terminator, even when the copy was cut short.
     */
    public void GetMemory(byte[] pMemory){
        int iTmpPosition = iMemoryPosition;
        int iStringLength = 0;
        // get length from memory buffer
        for (int i = iTmpPosition; i < iMemoryCapacity; i++) {
            if (pMemoryBuffer[i] == 0) {
                iStringLength = i - iMemoryPosition;
                break;
            }
        }

        if(iStringLength > 0 && pMemory != null)
            System.arraycopy(pMemoryBuffer,iMemoryPosition,pMemory,0,Math.min(iStringLength, pMemory.length));

        iStringLength ++;
        iMemoryPosition += iStringLength;

    }


    /**
     * Finds the terminating zero, decodes the bytes before it, and moves past the zero. For
     * example, "Al\0" gives "Al" and advances 3. Any code type other than 0 or 1 gives "" but
     * still advances. If no zero lies before capacity, the length stays 0, so it returns "" and
     * advances only 1.
     */
    public String GetString(short iCodeType){
        String szReturn = "";
        int iTmpPosition = iMemoryPosition;
        int iStringLength = 0;

        // get length from memory buffer
        for(int i = iTmpPosition; i < iMemoryCapacity ; i++){
            if(pMemoryBuffer[i] == 0){
                iStringLength = i -iMemoryPosition;
                break;
            }
        }

        if(iStringLength > 0) {
            ByteBuffer buffer = ByteBuffer.allocate(iStringLength);
            System.arraycopy(pMemoryBuffer,iMemoryPosition,buffer.array(),0,iStringLength);

            if(0 == iCodeType){
                szReturn = new String(buffer.array(), Charset.forName("ASCII"));
            } else if(1 == iCodeType){
                szReturn = new String(buffer.array(), Charset.forName("UTF-8"));
            }
        }
        iStringLength ++;
        iMemoryPosition += iStringLength;

        return szReturn;
    }

    public String GetUniString(){
        return GetString((short)1);
    }

    public String GetAniString(){
        return GetString((short)0);
    }

    /**
     * Fixed-length field. If it would run past capacity, it returns "" without moving the cursor.
     * trim removes characters up to U+0020, which strips the zero padding written by ptl_put_mem's
     * fixed PutString. For example, an 8-byte field "abc" plus five zeros gives "abc" and advances
     * 8.
     */
    public String GetString(short iCodeType,int iLength){
        String szReturn = "";

        int iStringLength = iLength;
        if(iMemoryPosition + iStringLength > iMemoryCapacity)
            return szReturn;

        ByteBuffer buffer = ByteBuffer.allocate(iStringLength);
        System.arraycopy(pMemoryBuffer,iMemoryPosition,buffer.array(),0,iStringLength);

        if(0 == iCodeType){
            szReturn = new String(buffer.array(), Charset.forName("ASCII"));
        } else if(1 == iCodeType){
            szReturn = new String(buffer.array(), Charset.forName("UTF-8"));
        }

        szReturn = szReturn.trim();
        iMemoryPosition += iStringLength;

        return szReturn;
    }

    public short GetBool08(){
        return GetUInt08();
    }

    /**
     * Only the byte 1 is true, so a byte of 2 reads as false.
     */
    public boolean GetSwitch(){
        short value = GetUInt08();
        if(value == 1)
            return true;
        else
            return false;
    }

    /**
     * Past capacity it returns 0 without advancing. The mask turns the signed byte into 0 to 255,
     * for example byte -1 becomes 255.
     */
    public short GetUInt08(){
        if(iMemoryPosition >= iMemoryCapacity)
            return 0;

        byte value = pMemoryBuffer[iMemoryPosition];
        iMemoryPosition += 1;
        return (short)(value & 0xFF);
    }

    /**
     * Bytes 0x34, 0x12 give 0x1234. Past capacity it returns 0 and does not advance. The result is
     * a signed short, so 0xFFFF comes back as -1.
     */
    public short GetUInt16(){
        short value;
        int iLength = 2;

        if(iMemoryPosition + iLength -1 >= iMemoryCapacity)
            return 0;

        ByteBuffer buffer = ByteBuffer.wrap(new byte[]{pMemoryBuffer[iMemoryPosition], pMemoryBuffer[iMemoryPosition + 1]});
        value = buffer.order(ByteOrder.LITTLE_ENDIAN).getShort();

        iMemoryPosition += iLength;
        return value;
    }

    /**
     * Four little-endian bytes in a signed int, so 0xFFFFFFFF comes back as -1. If fewer than 4
     * bytes remain, it returns 0 and does not advance.
     */
    public int GetUInt32(){
        int value;
        int iLength = 4;

        if(iMemoryPosition + iLength -1 >= iMemoryCapacity)
            return 0;

        ByteBuffer buffer = ByteBuffer.wrap(new byte[]{pMemoryBuffer[iMemoryPosition], pMemoryBuffer[iMemoryPosition + 1],
                pMemoryBuffer[iMemoryPosition + 2],pMemoryBuffer[iMemoryPosition + 3]});
        value = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();

        iMemoryPosition += iLength;
        return value;
    }

    public long GetUInt64(){
        long value;
        int iLength = 8;

        if(iMemoryPosition + iLength -1 >= iMemoryCapacity)
            return 0;

        ByteBuffer buffer = ByteBuffer.wrap(new byte[]{pMemoryBuffer[iMemoryPosition], pMemoryBuffer[iMemoryPosition + 1],
                pMemoryBuffer[iMemoryPosition + 2],pMemoryBuffer[iMemoryPosition + 3],
                pMemoryBuffer[iMemoryPosition + 4],pMemoryBuffer[iMemoryPosition + 5],
                pMemoryBuffer[iMemoryPosition + 6],pMemoryBuffer[iMemoryPosition + 7]});
        value = buffer.order(ByteOrder.LITTLE_ENDIAN).getLong();
        iMemoryPosition += iLength;
        return value;
    }



}
