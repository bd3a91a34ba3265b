package com.fenvevo.txresult.di.dagger;

/**
 * Empty marker class.
 */
public abstract class DaggerComponentMarker {
}
