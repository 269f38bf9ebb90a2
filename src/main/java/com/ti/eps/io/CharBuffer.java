package com.ti.eps.io;

public class CharBuffer implements Comparable, Cloneable, java.io.Serializable {
    private final static int CAP_THRESHOLD = 65536;
    private final static int CAP_BLOCK_SIZE = 4096;
    
    private char buf[];
    int size;
    
    public CharBuffer() {
        this(16);
    }
    
    public CharBuffer(int capacity) {
        buf = new char[capacity];
        size = 0;
    }
    
    public CharBuffer(String initialDefault) {
        size = initialDefault.length();
        buf = new char[size + 16];
        initialDefault.getChars(0, size, buf, 0);
    }
    
    public CharBuffer append(boolean data) {
        return append(data ? "true" : "false");
    }
    
    public CharBuffer append(char data) {
        int newSize = size + 1;
        if (newSize > buf.length) {
            ensureCapacity(newSize);
        }
        buf[size] = data;
        size = newSize;
        return this;
    }
    
    public CharBuffer append(char[] data) {
        return append(data, 0, data.length);
    }
    
    public CharBuffer append(char[] data, int offset, int len) {
        int newSize = len + size;
        if (newSize > buf.length) {
            ensureCapacity(newSize);
        }
        System.arraycopy(data, offset, buf, size, len);
        size = newSize;
        return this;
    }
    
    public CharBuffer append(double data) {
        return append(String.valueOf(data));
    }
    
    public CharBuffer append(float data) {
        return append(String.valueOf(data));
    }
    
    public CharBuffer append(int data) {
        return append(String.valueOf(data));
    }
    
    public CharBuffer append(long data) {
        return append(String.valueOf(data));
    }
    
    public CharBuffer append(Object data) {
        return append(String.valueOf(data));
    }
    
    public CharBuffer append(String data) {
        return append(data, 0, data.length());
    }
    
    public CharBuffer append(String data, int offset, int len) {
        if (data == null) {
            data = "null";
        }
        int newSize = len + size;
        if (newSize > buf.length) {
            ensureCapacity(newSize);
        }
        data.getChars(offset, offset + len, buf, size);
        size = newSize;
        return this;
    }
    
    public int capacity() {
        return buf.length;
    }
    
    public char charAt(int index) {
        // no need for bounds-checking since the array will do it for us
        return buf[index];
    }
    
    public CharBuffer delete(int start, int end) {
        if (start >= size) {
            return this;
        } else if ((start <= 0) && (end >= size)) {
            size = 0;
            return this;
        }
        if (end > size) {
            end = size;
        }
        int len = end - start;
        System.arraycopy(buf, start + len, buf, start, size - end);
        size -= len;
        return this;
    }
    
    public CharBuffer deleteCharAt(int index) {
        return delete(index, index + 1);
    }
    
    public boolean endsWith(char[] suffix) {
        return startsWith(suffix, size - suffix.length);
    }
    
    public boolean endsWith(String suffix) {
        return startsWith(suffix, size - suffix.length());
    }
    
    public void ensureCapacity(int minCap) {
        if (buf.length >= minCap) {
            return;
        }
        int cap = buf.length;
        
        // below the threshold, do exponential growth.
        // otherwise, do linear addition.
        if (minCap > CAP_THRESHOLD) {
            cap = minCap + CAP_BLOCK_SIZE;
            if (cap < 0) {
                cap = Integer.MAX_VALUE;
            }
        } else {
            if (cap == 0) {
                cap = 1;
            }
            while (cap < minCap) {
                cap *= 2;
            }
        }
        
        // create the new array, and copy the old one into it.
        char newBuf[] = new char[cap];
        System.arraycopy(buf, 0, newBuf, 0, size);
        buf = newBuf;
    }
    
    public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin) {
        // no bounds-checking logic here since the array code will do it for us
        System.arraycopy(buf, srcBegin, dst, dstBegin, srcEnd - srcBegin);
    }
    
    public int indexOf(int ch) {
        return indexOf(ch, 0);
    }
    
    public int indexOf(int ch, int fromIndex) {
        int ret = -1;
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        
        // find the char...
        for (int k = fromIndex; k < size; ++k) {
            if (buf[k] == ch) {
                ret = k;
                break;
            }
        }
        return ret;
    }
    
    public int indexOf(char[] str) {
        return indexOf(str, 0);
    }
    
    public int indexOf(char[] str, int fromIndex) {
        // return quick if it's an empty string...
        if (str.length == 0) {
            return fromIndex;
        }
        
        // set up the loop variables...
        int ret = -1;
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        int last = size - str.length;
        
        loop_k:
            for (int k = fromIndex; k <= last; ++k) {
                // try and match all of the characters...
                for (int j = 0; j < str.length; ++j) {
                    if (buf[k + j] != str[j]) {
                        continue loop_k;
                    }
                }
                
                // found it...
                ret = k;
                break;
            }
            return ret;
    }
    
    public int indexOf(String str) {
        return indexOf(str, 0);
    }
    
    public int indexOf(String str, int fromIndex) {
        // return quick if it's an empty string...
        int strLen = str.length();
        if (strLen == 0) {
            return fromIndex;
        }
        
        // set up the loop variables...
        int ret = -1;
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        int last = size - strLen;
        
        loop_k:
            for (int k = fromIndex; k <= last; ++k) {
                // try and match all of the characters...
                for (int j = 0; j < strLen; ++j) {
                    if (buf[k + j] != str.charAt(j)) {
                        continue loop_k;
                    }
                }
                
                // found it...
                ret = k;
                break;
            }
            return ret;
    }
    
    public CharBuffer insert(int offset, boolean data) {
        return insert(offset, (data ? "true" : "false"));
    }
    
    public CharBuffer insert(int offset, char data) {
        int newSize = size + 1;
        if (newSize > buf.length) {
            ensureCapacity(newSize);
        }
        
        if (offset < size) {
            System.arraycopy(buf, offset, buf, offset + 1, size - offset);
        }
        buf[offset] = data;
        size = newSize;
        return this;
    }
    
    public CharBuffer insert(int offset, char[] data) {
        return insert(offset, data, 0, data.length);
    }
    
    public CharBuffer insert(int offset, char[] data, int str, int len) {
        int newSize = size + len;
        if (newSize > buf.length) {
            ensureCapacity(newSize);
        }
        
        if (offset < size) {
            System.arraycopy(buf, offset, buf, offset + len, size - offset);
        }
        System.arraycopy(data, str, buf, offset, len);
        size = newSize;
        return this;
    }
    
    public CharBuffer insert(int offset, double data) {
        return insert(offset, Double.toString(data));
    }
    
    public CharBuffer insert(int offset, float data) {
        return insert(offset, Float.toString(data));
    }
    
    public CharBuffer insert(int offset, int data) {
        return insert(offset, Integer.toString(data, 10));
    }
    
    public CharBuffer insert(int offset, long data) {
        return insert(offset, Long.toString(data, 10));
    }
    
    public CharBuffer insert(int offset, Object data) {
        return insert(offset, String.valueOf(data));
    }
    
    public CharBuffer insert(int offset, String data) {
        if (data == null) {
            data = "null";
        }
        int len = data.length();
        int newSize = size + len;
        if (newSize > buf.length) {
            ensureCapacity(newSize);
        }
        
        if (offset < size) {
            System.arraycopy(buf, offset, buf, offset + len, size - offset);
        }
        
        data.getChars(0, len, buf, offset);
        size = newSize;
        return this;
    }
    
    public int lastIndexOf(int ch) {
        return lastIndexOf(ch, size - 1);
    }
    
    public int lastIndexOf(int ch, int fromIndex) {
        int ret = -1;
        if (fromIndex >= size) {
            fromIndex = size - 1;
        }
        
        // find the char...
        for (int k = fromIndex; k >= 0; --k) {
            if (buf[k] == ch) {
                ret = k;
                break;
            }
        }
        return ret;
    }
    
    public int lastIndexOf(char[] str) {
        return lastIndexOf(str, size - 1);
    }
    
    public int lastIndexOf(char[] str, int fromIndex) {
        // return quick if it's an empty string...
        int strlen = str.length;
        if (strlen == 0) {
            return fromIndex;
        }
        
        // set up the loop variables...
        int ret = -1;
        if (fromIndex >= size) {
            fromIndex = size - 1;
        }
        
        loop_k:
            for (int k = fromIndex - strlen + 1; k >= 0; --k) {
                // try and match all of the characters...
                for (int j = 0; j < strlen; ++j) {
                    if (buf[k + j] != str[j]) {
                        continue loop_k;
                    }
                }
                
                // found it...
                ret = k;
                break;
            }
            return ret;
    }
    
    public int lastIndexOf(String str) {
        return lastIndexOf(str, size - 1);
    }
    
    public int lastIndexOf(String str, int fromIndex) {
        // return quick if it's an empty string...
        int strlen = str.length();
        if (strlen == 0) {
            return fromIndex;
        }
        
        // set up the loop variables...
        int ret = -1;
        if (fromIndex >= size) {
            fromIndex = size - 1;
        }
        
        loop_k:
            for (int k = fromIndex - strlen + 1; k >= 0; --k) {
                // try and match all of the characters...
                for (int j = 0; j < strlen; ++j) {
                    if (buf[k + j] != str.charAt(j)) {
                        continue loop_k;
                    }
                }
                
                // found it...
                ret = k;
                break;
            }
            return ret;
    }
    
    public int length() {
        return size;
    }
    
    public CharBuffer replace(int start, int end, String str) {
        int sLen = str.length();
        int len = end - start;
        int newSize = size - len + sLen;
        if (newSize > buf.length) {
            this.ensureCapacity(newSize);
        }
        if (len != sLen) {
            System.arraycopy(buf, end, buf, start + sLen, size - end);
        }
        str.getChars(0, sLen, buf, start);
        size = newSize;
        return this;
    }
    
    public CharBuffer replace(char oldChar, char newChar) {
        for (int i = 0; i < size; ++i) {
            if (buf[i] == oldChar) {
                buf[i] = newChar;
            }
        }
        return this;
    }
    
    public CharBuffer reverse() {
        for (int k = 0, j = size - 1; k < j; ++k, --j) {
            char t = buf[k];
            buf[k] = buf[j];
            buf[j] = t;
        }
        return this;
    }
    
    public void setCharAt(int offset, char data) {
        buf[offset] = data;
    }
    
    public void setLength(int newSize) {
        if (newSize > size) {
            if (newSize > buf.length) {
                this.ensureCapacity(newSize);
            }
            for (int k = size; k < newSize; ++k) {
                buf[k] = '\u0000';
            }
        }
        size = newSize;
    }
    
    public boolean startsWith(char[] str) {
        return startsWith(str, 0);
    }
    
    public boolean startsWith(char[] str, int offset) {
        int len = str.length;
        if (offset < 0) {
            offset = 0;
        }
        if (offset > size - len) {
            return false;
        }
        for (int k = 0; k < len; ++k) {
            if (buf[k + offset] != str[k]) {
                return false;
            }
        }
        return true;
    }
    
    public boolean startsWith(String str) {
        return startsWith(str, 0);
    }
    
    public boolean startsWith(String str, int offset) {
        int len = str.length();
        if (offset < 0) {
            offset = 0;
        }
        if (offset > size - len) {
            return false;
        }
        for (int k = 0; k < len; ++k) {
            if (buf[k + offset] != str.charAt(k)) {
                return false;
            }
        }
        return true;
    }
    
    public String substring(int begin) {
        return new String(buf, begin, size - begin);
    }
    
    public String substring(int begin, int end) {
        return new String(buf, begin, end - begin);
    }
    
    public char[] toCharArray() {
        char[] copy = new char[size];
        if (size > 0) {
            System.arraycopy(buf, 0, copy, 0, size);
        }
        return copy;
    }
    
    public String toString() {
        return new String(buf, 0, size);
    }
    
    public CharBuffer lowerCase() {
        return lowerCase(0, size);
    }
    
    public CharBuffer lowerCase(int start, int end) {
        // make sure the end doesn't go past the end of the string
        if (end > size) {
            end = size;
        }
        
        // make sure the start is not negative
        if (start < 0) {
            start = 0;
        }
        
        // loop through the array, lower-casing all letters
        for (int k = start; k < end; ++k) {
            buf[k] = Character.toLowerCase(buf[k]);
        }
        return this;
    }
    
    public CharBuffer upperCase() {
        return upperCase(0, size);
    }
    
    public CharBuffer upperCase(int start, int end) {
        // make sure the end doesn't go past the end of the string
        if (end > size) {
            end = size;
        }
        
        // make sure the start is not negative
        if (start < 0) {
            start = 0;
        }
        
        // loop through the array, upper-casing all letters
        for (int k = start; k < end; ++k) {
            buf[k] = Character.toUpperCase(buf[k]);
        }
        return this;
    }
    
    public CharBuffer trim() {
        // trim the end, then the start. we don't use the existing toString()
        // to speed things up...

        // right side first...
        while ((size > 0) && (buf[size - 1] <= ' ')) {
            --size;
        }
        if (size > 0) {
            // now the start...
            int start = 0;
            while (buf[start] <= ' ') {
                ++start;
            }
            
            // if the start got incremented, shift the buffer over
            if (start > 0) {
                size -= start;
                System.arraycopy(buf, start, buf, 0, size);
            }
        }
        return this;
    }
    
    public java.io.Reader getReader() {
        return new java.io.CharArrayReader(buf, 0, size);
    }
    
    public java.io.Reader getReader(int offset, int len) {
        return new java.io.CharArrayReader(buf, offset, len);
    }
    
    public void writeTo(java.io.Writer writer) throws java.io.IOException {
        writer.write(buf, 0, size);
    }
    
    public void writeTo(java.io.Writer writer,
                        int offset, int len) throws java.io.IOException {
        writer.write(buf, offset, len);
    }
    
    public void writeTo(java.io.PrintWriter writer) {
        writer.write(buf, 0, size);
    }
    
    public void writeTo(java.io.PrintWriter writer, int offset, int len) {
        writer.write(buf, offset, len);
    }
    
    public void printTo(java.io.PrintStream writer) {
        writer.print(toString());
    }
    
    public boolean equals(Object sequence) {
        // check to see if we are looking at ourselves...
        if (sequence == this) {
            return true;
        }
        
        // if the other object isn't a character buffer, then we can't be equal
        if (! (sequence instanceof CharBuffer)) {
            return false;
        }
        CharBuffer sb = (CharBuffer)sequence;
        
        // check to see if the lengths match...
        if (size != sb.size) {
            return false;
        }
        
        // check all of the characters in the array
        for (int i = 0; i < size; ++i) {
            if (buf[i] != sb.buf[i]) {
                return false;
            }
        }
        
        // if we get here, then it must be a match
        return true;
    }
    
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < size; ++i) {
            h = 31 * h + buf[i];
        }
        return h;
    }
    
    // comparable interface
    public int compareTo(Object anotherObject) {
        CharBuffer anotherCharBuffer = (CharBuffer)anotherObject;
        if (anotherCharBuffer == this) {
            return 0;
        }
        int cmpLen = size < anotherCharBuffer.size ? size : anotherCharBuffer.size;
        
        for (int k = 0; k < cmpLen; ++k) {
            if (buf[k] != anotherCharBuffer.buf[k]) {
                return buf[k] - anotherCharBuffer.buf[k];
            }
        }
        return size - anotherCharBuffer.size;
    }

    // cloneable interface
    public Object clone() {
        try {
            CharBuffer eo = (CharBuffer)super.clone();
            eo.buf = new char[buf.length];
            System.arraycopy(buf, 0, eo.buf, 0, buf.length);
            return eo;
        } catch (CloneNotSupportedException ex) {
            // this can't happen
            throw new InternalError();
        }
    }
}
