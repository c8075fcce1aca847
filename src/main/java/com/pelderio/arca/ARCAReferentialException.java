/*
 * Abstract parent grouping exceptions about referentials, such as unknown or root-related ones.
 */
package com.pelderio.arca;

public abstract class ARCAReferentialException extends ARCAException {
}
