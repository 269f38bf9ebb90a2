package com.ti.eps.nav.host.model.device.playerservices;

/**
 * Settings given to a conversion; each is null until set, and only set ones are applied, except
 * the memory type, which is RAM until set (a send reads it unchecked).
 */
public class RuntimeParamObj
{
	private String internalName;
	/**
	 * Starts at RAM (0), not null, because WriteFile unboxes it with byteValue without a null
	 * check.
	 */
	private Byte memoryType = Byte.valueOf((byte) 0);
	private Integer stackType;
	private Integer questionOrder;

	/** Returns the name of the application variable on the device. */
	public String getInternalName()
	{
		return internalName;
	}

	public void setInternalName(String internalName)
	{
		this.internalName = internalName;
	}

	/** Returns where the device keeps the variable: 0x00 RAM, 0x80 archive. */
	public Byte getMemoryType()
	{
		return memoryType;
	}

	/**
	 * Takes a primitive, so the memory type can never become null once set.
	 */
	public void setMemoryType(byte memoryType)
	{
		this.memoryType = Byte.valueOf(memoryType);
	}

	/** Returns the kind of assignment: 1 for an examination, 0 for a self check. */
	public Integer getStackType()
	{
		return stackType;
	}

	/**
	 * Boxed so an unset type stays null; FillStackData then writes type 0.
	 */
	public void setStackType(int stackType)
	{
		this.stackType = Integer.valueOf(stackType);
	}

	/** Returns the order of the questions: 1 as written, 2 shuffled. */
	public Integer getQuestionOrder()
	{
		return questionOrder;
	}

	public void setQuestionOrder(int questionOrder)
	{
		this.questionOrder = Integer.valueOf(questionOrder);
	}
}
