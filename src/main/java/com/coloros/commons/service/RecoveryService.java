/*
 * Declares an abstract Android Service base that adds no behavior of its own.
 */
package com.coloros.commons.service;

import android.app.Service;

public abstract class RecoveryService extends Service {

}
