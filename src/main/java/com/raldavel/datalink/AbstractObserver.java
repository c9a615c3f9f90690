/*
 * Observer base class that makes subclasses handle changes through onChanged(Observable).
 */
package com.raldavel.datalink;

import java.util.Observable;
import java.util.Observer;

public abstract class AbstractObserver implements Observer {
    public abstract void onChanged(Observable observable);
}
