/*
 * Orders SceneIntent objects by ascending score, with equal scores comparing as 0, so sorting puts
 * the highest score last.
 */
package com.synenix.utils.order;

import java.util.Comparator;

/**
 * 按照分数排序
 *
 */
public class SortByScore implements Comparator<SceneIntent> {
    @Override
    public int compare(SceneIntent x, SceneIntent y){ 
    	if(x.getScore() > y.getScore()) 
    	{ 
    		return 1; 
    	}else if(x.getScore() == y.getScore())
    	{ 
    		return 0; 
    	}else
    	{ 
    		return -1; 
    	} 
    }
}
