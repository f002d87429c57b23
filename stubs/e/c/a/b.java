// Stands in for the colour picker library's swatch shape enum (shrunk name e.c.a.b):
// a small stand-in used with the framework-built picker in e.c.a.a.
package e.c.a;

public enum b {
    CIRCLE
}
