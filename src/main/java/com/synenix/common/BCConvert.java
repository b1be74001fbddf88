/*
 * Converts between half-width ASCII and full-width characters. bj2qj shifts each printable ASCII
 * character (33–126) up by 65248 into the full-width block and maps the space to 12288; qj2bj
 * undoes both mappings. Every other character passes through unchanged, and null input returns
 * null.
 */
package com.synenix.common;

public class BCConvert {
	
	public static String bj2qj(String inputString) {  
	    if (inputString == null)  
	        return null;  
	  
	    StringBuilder outStrBuilder = new StringBuilder(inputString.length());  
	    
	    char[] c = inputString.toCharArray();  
	    for (int i = 0; i < c.length; i++) {  
	        if (c[i] == ' ') {  
	            //半角空格（32）转全角空格（12288）  
	        	outStrBuilder.append((char) 12288);  
	        } else if (c[i] >= 33 && c[i] <= 126) {  
	            //其他符号都转换为全角  
	        	outStrBuilder.append((char)(c[i] + 65248));  
	        } else {  
	        	outStrBuilder.append(c[i]);  
	        }  
	    }  
	  
	    return outStrBuilder.toString();  
	}

	public static String qj2bj(String inputString) {  
	    if (inputString == null)  
	        return null;  
	  
	    StringBuilder outStrBuilder = new StringBuilder(inputString.length());  
	    char[] c = inputString.toCharArray();  
	    for (int i = 0; i < inputString.length(); i++) {  
	        // 65281..65374 is exactly 33..126 plus 65248, so this branch reverses bj2qj's shift.
	        if (c[i] >= 65281 && c[i] <= 65374) {
	            outStrBuilder.append((char) (c[i] - 65248));
	        } else if (c[i] == 12288) {
	        	outStrBuilder.append((char)32);
	        } else {
	            outStrBuilder.append(c[i]);
	        }  
	    }  
	    
	    return outStrBuilder.toString();  
	}  
}
