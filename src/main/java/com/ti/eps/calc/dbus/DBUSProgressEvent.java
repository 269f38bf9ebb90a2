package com.ti.eps.calc.dbus;

/**
   Progress of a DBUS exchange: a description and a value between min and
   max. Controllers reuse one event object, so listeners must copy what they
   keep.
 **/
public class DBUSProgressEvent
{
    private String description;
    private int min;
    private int max;
    /**
     * A float, so it can hold NaN while the time left is unknown.
     */
    private float value;

    /** An event with only a description, at 0 of 0..1. **/
    public DBUSProgressEvent(String description)
    {
	// Gives min 0, max 1 and value 0.
	this(description, 0, 1, 0);
    }

    public DBUSProgressEvent(String description, int min, int max, float value)
    {
	this.description = description;
	this.min = min;
	this.max = max;
	this.value = value;
    }

    public String getDescription()
    {
	return description;
    }

    public void setDescription(String description)
    {
	this.description = description;
    }

    public float getMin()
    {
	// The int min is widened to float here.
	return min;
    }

    public void setMin(int min)
    {
	this.min = min;
    }

    public int getMax()
    {
	return max;
    }

    public void setMax(int max)
    {
	this.max = max;
    }

    /** Returns the value; NaN while the device is busy for an unknown time. **/
    public float getValue()
    {
	return value;
    }

    public void setValue(float value)
    {
	this.value = value;
    }

    public String toString()
    {
	return description + " " + value;
    }
}
