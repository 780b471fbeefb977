package com.mivalio.models.customgokada;

import java.io.Serializable;

/**
 * Part of CustomGokada; Serializable so that CustomGokada can be parcelled.
 */
public class DriverCancelReason implements Serializable {
}
