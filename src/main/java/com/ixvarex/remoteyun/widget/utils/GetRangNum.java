/*
 * Turns watched spans such as "1-3,6-8" into the gaps between them plus a tail up to total, first
 * merging overlaps by collecting every covered integer in a sorted set.
 */
package com.ixvarex.remoteyun.widget.utils;

import java.util.Iterator;
import java.util.TreeSet;

public class GetRangNum {
	 	public static String getNum(String ranges,String total){
			String reStr = "";
			String[]  singleStr = ranges.split(",");
			TreeSet<Integer>  set = new TreeSet<Integer>();
			for(int i = 0 ; i< singleStr.length ; i ++ ){
				String tmp = singleStr[i] ;
				String[] tmpStr = tmp.split("-");
				// Each piece must be "a-b" with integers; otherwise parse or index errors are
				// thrown here, outside the try.
				for(int j = Integer.parseInt(tmpStr[0]) ; j<=Integer.parseInt(tmpStr[1]) ; j++){
					set.add(j);
				}
			}
			// If no range adds a value, as with an open span "5-0", nothing was watched.
			if(set.isEmpty()){
				return "0-"+total;
			}
			try{
				int star = set.first();
				int end = set.last();
				int temp = star;
				int pre = star;
				int in;
				for(Iterator<Integer> it =set.iterator();it.hasNext();){
					in = it.next();
					// For "1-3,6-8" with total "10": the jump from 3 to 6 adds "3-6,", then "8-10"
					// is appended.
					if(in == temp){
						temp++;
					}else {
						reStr += pre+"-"+in+",";
						temp = in + 1 ;
					}
					pre = in;
				}
				reStr+=end+"-"+total;
			}catch(Exception e){
				e.printStackTrace();
			}
			return reStr;
		}
}
