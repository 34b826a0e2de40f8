package com.lanlerel.googleplayservices;

public final class R
{
	private R()
	{
	}
}
