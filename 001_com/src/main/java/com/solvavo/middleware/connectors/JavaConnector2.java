/*
 * Subclass of JavaConnector that adds nothing, so it inherits all of its behavior.
 */
package com.solvavo.middleware.connectors;

public class JavaConnector2 extends JavaConnector {

}
