/*
 * Keyboard built from an XML layout resource. Every row it parses takes its default height from
 * the static CustomVirtualKeyboardService.KeyHeight instead of the value the layout gives.
 */
package com.lanlerel.platformlib.common.customkeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

import com.lanlerel.platformlib.common.services.CustomVirtualKeyboardService;

public class VirtualKeyboard extends Keyboard 
{
	//|===================================================================================================================================================|
	//| Methods
	//|===================================================================================================================================================|
	public VirtualKeyboard( Context context, int xmlLayoutResId )
	{
		super(context, xmlLayoutResId);
	}
	
	@Override
    protected Row  createRowFromXml( Resources res, XmlResourceParser parser )
	{
		Row r = super.createRowFromXml( res, parser );
		// Read as each row is parsed during construction, so a later change to KeyHeight only
		// affects keyboards built afterwards.
		r.defaultHeight = CustomVirtualKeyboardService.KeyHeight;
		return r;
	}
}
