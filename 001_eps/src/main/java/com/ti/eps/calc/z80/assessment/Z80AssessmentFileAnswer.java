package com.ti.eps.calc.z80.assessment;

import java.util.ArrayList;
import java.util.List;

/** An assessment file with a student's answers: one record per response, as the device wrote it. */
public class Z80AssessmentFileAnswer extends Z80AssessmentFile
{
	/** Each response: its tag, then its value. */
	private final List<byte[]> responses = new ArrayList<byte[]>();

	void addResponse(byte[] response)
	{
		responses.add(response);
	}

	public List<byte[]> getResponses()
	{
		return responses;
	}

	public boolean isAnswer()
	{
		return true;
	}
}
