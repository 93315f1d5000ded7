/*
 * Callback that receives the document's internal arrays from allowRender under a read lock.
 */
package edu.princeton.swing.text;

public interface HighlightedDocumentRenderer{
	public void doRender(char chars[], byte charStyles[], int charCount, int lineOffsets[], int lineCount, Object extraInfo);
}
