package com.mivorio.dev31753.app106535;

/**
 * Keeps the last characters of a response, at most capacity of them, so the header block is still
 * whole when its closing blank line arrives.
 */
final class HeaderBuffer
{
    private final int capacity;
    private final StringBuilder text;

    HeaderBuffer(int capacity)
    {
        this.capacity = capacity;
        this.text = new StringBuilder(capacity);
    }

    void append(char c)
    {
        if (text.length() == capacity)
        {
            text.deleteCharAt(0);
        }
        text.append(c);
    }

    boolean contains(String s)
    {
        return text.indexOf(s) != -1;
    }

    @Override
    public String toString()
    {
        return text.toString();
    }
}
