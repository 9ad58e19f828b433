/*
 * A Handler built on a Group whose only addition is reporting type code 1.
 */
package com.f1j.data.handler;

import com.quavivan.util.Group;

public class TextQueryHandler extends Handler {

	
	public TextQueryHandler(Group group){
		super(group);
	}

	public short getType(){
		return 1;
	}

}
