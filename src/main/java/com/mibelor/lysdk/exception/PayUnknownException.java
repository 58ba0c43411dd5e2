/*
 * Plain checked exception, distinguished from the other exceptions by type alone.
 */
package com.mibelor.lysdk.exception;

public class PayUnknownException extends Exception {
}
