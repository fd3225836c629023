/*
 * Declares an empty public class with no fields, methods or declared constructors.
 */
package app.lifecycle;

public class TokenOptions {
}
