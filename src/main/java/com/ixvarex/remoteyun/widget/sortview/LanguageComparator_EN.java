/*
 * Orders strings through compareToIgnoreCase, so "apple" sorts before "Banana".
 */
package com.ixvarex.remoteyun.widget.sortview;

import java.util.Comparator;

public class LanguageComparator_EN implements Comparator<String> {
    public int compare(String ostr1, String ostr2) {
        return ostr1.compareToIgnoreCase(ostr2); // 忽略大小写  
    }  
}
