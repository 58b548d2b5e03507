/*
 * Describes a home tab by key, title and url; sorting orders tabs by key.
 */
package com.neusoft.snap.vo;

import android.support.annotation.NonNull;

public class HomeTabVO implements Comparable{

    public String key;
    public String title;
    public String url;


    @Override
    public int compareTo(@NonNull Object another) {
        // Casts the argument to HomeTabVO, so any other type throws, and a null key on either side
        // throws.
        return this.key.compareTo(((HomeTabVO)another).key);
    }
}
