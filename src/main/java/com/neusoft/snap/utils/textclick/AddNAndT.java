/*
 * Inserts "##" for a topic or "@name " for a name at an EditText's cursor, then places the cursor
 * inside or just after the insertion.
 */
package com.neusoft.snap.utils.textclick;

import android.text.Editable;
import android.widget.EditText;

public class AddNAndT {  
	
	public static final int name = 0;
	public static final int topic = 1;

	public  static void addString(EditText etSoftInput, int type, String name) {  
        int index = etSoftInput.getSelectionStart();// 获取光标所在位置           
        Editable editable = etSoftInput.getEditableText();
        String sb = etSoftInput.getText().toString();
        if(AddNAndT.topic == type){
        	editable.insert(index, "##");// 光标所在位置插入文字  
        }else if(AddNAndT.name == type){
        	if(name == null){
        		editable.insert(index, ""); 
        	}else{
        		editable.insert(index, "@" + name + " ");
        	}
        	
        }
        
        // The before/after text comparison also keeps a null name from reaching name.length(),
        // since inserting an empty string changes nothing.
        if(sb.equals(etSoftInput.getText().toString()) == false){
        	if(AddNAndT.topic == type){
        		// Puts the cursor between the two '#' characters.
        		etSoftInput.setSelection(index + 1); 
        	}else if(AddNAndT.name == type){
        		// Example: name "bob" inserted at index 5 gives 5+3+2=10, just past the trailing
        		// space.
        		etSoftInput.setSelection(name.length() + index + 2);   
        	}
        }
        
    }    
}
