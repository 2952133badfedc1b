/*
 * AndroidUi is the only context; the tests show its commands run on the main looper.
 */
package com.velsavio.framework;

/**
 * The thread on which a queued command runs.
 */
public enum ThreadingContext
{
    AndroidUi
}
