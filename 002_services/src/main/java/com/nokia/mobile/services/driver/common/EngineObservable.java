/*
 * Gives Engine implementations a listener registry. Each listener is stored with a filter string
 * in two parallel Vectors at the same index. notifyEventListener passes an event to each listener
 * whose filter DriverEvent.areMatching accepts. Connecting, disconnecting and status are left to
 * subclasses.
 */
package com.nokia.mobile.services.driver.common;

import com.nokia.mobile.services.api.DriverEvent;
import com.nokia.mobile.services.api.DriverEventListener;
import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.Engine;

import java.util.Vector;

public abstract class EngineObservable implements Engine {

  /**
   * Listeners and filters share indexes, and every change to either Vector holds the lock on this
   * one, so the two lists stay in step.
   */
  private Vector                 m_eventListeners       = new Vector();
  private Vector                 m_eventListenerFilters = new Vector();

  public abstract void connect() throws DriverException;

  public abstract void disconnect() throws DriverException;

  public void addEventListener(DriverEventListener aListener, String aFilter)
      throws DriverException {
    synchronized (m_eventListeners) {
      m_eventListeners.addElement(aListener);
      m_eventListenerFilters.addElement(aFilter);
    }
  }

  public void removeEventListener(DriverEventListener aListener)
      throws DriverException {
    synchronized (m_eventListeners) {
      int indexOfListener;
      // Loops until indexOf finds nothing, so a listener added several times loses every
      // registration; remove(Object) drops the first match, the same index whose filter is
      // removed.
      while ((indexOfListener = m_eventListeners
          .indexOf(aListener)) > -1) {
        m_eventListeners.remove(aListener);
        m_eventListenerFilters.remove(indexOfListener);
      }
    }
  }

  public void removeAllEventListeners() throws DriverException {
    synchronized (m_eventListeners) {
      m_eventListeners.removeAllElements();
      m_eventListenerFilters.removeAllElements();
    }
  }

  public void notifyEventListener(DriverEvent aEvent) throws DriverException {
    Vector eventListenerClone = null;
    Vector eventListenerFiltersClone = null;
    // Snapshots are taken under the lock and callbacks run outside it, so a listener may add or
    // remove listeners during dispatch without changing this round.
    synchronized (m_eventListeners) {
      eventListenerClone = (Vector) m_eventListeners.clone();
      eventListenerFiltersClone = (Vector) m_eventListenerFilters.clone();
    }
    for (int i = 0; i < eventListenerClone.size(); i++) {
      if (DriverEvent.areMatching(aEvent,
          (String) eventListenerFiltersClone.elementAt(i))) {
        DriverEventListener deListener = null;
        deListener = (DriverEventListener) eventListenerClone.elementAt(i);
        deListener.onDriverEvent(aEvent);
      }
    }
  }

  public abstract int getStatus() throws DriverException;

}
