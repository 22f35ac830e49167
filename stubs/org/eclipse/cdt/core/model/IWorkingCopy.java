/*
 * Stand-in for CDT's IWorkingCopy: the translation unit an editor works on.
 */
package org.eclipse.cdt.core.model;

/**
 * The translation unit an editor works on.
 */
public interface IWorkingCopy extends ITranslationUnit {
}
