/*
 * Holds a plain-text document in a character array with a parallel per-character style array, a
 * table of line start offsets and a set of movable positions, all guarded by a hand-written
 * reader/writer lock. Every edit goes through the protected replace. It filters the new text,
 * shifts the buffer, rebuilds the line table, lets the subclass restyle through assignStyles and
 * moves registered positions. It then notifies text and undo listeners while still holding the
 * write lock. Undo records keep the old text and a snapshot of all position offsets, so undo and
 * redo replay the change through the same replace.
 */
package edu.princeton.swing.text;

import java.awt.Point;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

public abstract class HighlightedDocument{
	public static final char MAX_ALLOWED_CHARACTER = '~';
	/**
	 * The static block marks only '\n' and printable ASCII 0x20 through 0x7E as allowed, so other
	 * control characters stay false; filterString checks the bound before indexing, so the table
	 * only needs entries up to '~'.
	 */
	public static final boolean CHARACTER_ALLOWED[] = new boolean[MAX_ALLOWED_CHARACTER+1];
	static {
		CHARACTER_ALLOWED['\n'] = true;
		for(int ctr=0x20;ctr<=0x7E;ctr++) 
		   CHARACTER_ALLOWED[ctr] = true;
	}
		
	// Properties
	private HashSet positions = new HashSet();  // Element is Position
	/**
	 * Listener lists are changed only under the write lock and copied to an array before
	 * notification.
	 */
	private Vector/*<TextListener>*/ textListeners = new Vector();
	private Vector/*<UndoableEditListener>*/ undoableEditListeners = new Vector();
	
	
	/**
	 * Only indices below charCount hold text; replace grows the array to twice the needed length
	 * when an edit would overflow it.
	 */
	protected char chars[] = new char[100000];  // the array is larger than the length of the string; the extra characters are undefined
	/**
	 * One style byte per character, refilled through assignStyles after each edit; when replace
	 * grows the buffers this array is allocated fresh, not copied.
	 */
	protected byte charStyles[] = new byte[100000];  // each character's style
	protected int charCount = 0;
	/**
	 * lineOffsets[i] is the index of the first character of line i, for i below lineCount; rebuilt
	 * after every edit and doubled when full.
	 */
	protected int lineOffsets[] = new int[10000];
	protected int lineCount = 0;
	/**
	 * Longest line length not counting its '\n', recomputed in replace.
	 */
	protected int maxLineLength=0;
	
	
	/**
	 * Thread holding the write lock, or null; readLock and readUnlock let this thread read without
	 * touching readerCount.
	 */
	private Thread writer = null;
	/**
	 * Number of other threads inside a read; writeLock waits until it reaches zero.
	 */
	private int readerCount = 0;
	/**
	 * Next position id; ids index the array from getPositionOffsets, so they are never reused,
	 * even after a free.
	 */
	private int positionCtr = 0;
	private UndoableEdit undoableEdit;
	
	/**
	 * Called by replace under the write lock after the text and the line table are rebuilt, so
	 * charStyles can be refilled for the new text.
	 */
	protected abstract void assignStyles();
	/**
	 * filterString replaces each tab with this many spaces.
	 */
	public abstract int getTabSize();
	public abstract int getStyleCount();
	
	
	/**
	 * Taking the write lock makes registration wait for any read or edit in progress.
	 */
	public void addTextListener(TextListener listener){
		if (listener == null)
			throw new NullPointerException();
		try{
			writeLock();
			textListeners.add(listener);
		}
		finally{
			writeUnlock();
		}
	}
	public void removeTextListener(TextListener listener){
		if (listener == null)
			throw new NullPointerException();
		try{
			writeLock();
			textListeners.remove(listener);
		}
		finally{
			writeUnlock();
		}
	}
	public void addUndoableEditListener(UndoableEditListener listener){
		if (listener == null)
			throw new NullPointerException();
		try{
			writeLock();
			undoableEditListeners.add(listener);
		}
		finally{
			writeUnlock();
		}
	}
	public void removeUndoableEditListener(UndoableEditListener listener){
		if (listener == null)
			throw new NullPointerException();
		try{
			writeLock();
			undoableEditListeners.remove(listener);
		}
		finally{
			writeUnlock();
		}
	}
	
	
	/**
	 * Negative offsets throw; offsets past the end are clamped to charCount, and the position gets
	 * the next unique id for undo snapshots.
	 */
	public Position createPosition(int offset){  // The position moves with edits made at or before it, to keep its place relative to the surrounding text.
		Position answer = null;
		
		if (offset < 0)
			throw new IllegalArgumentException();
		try{
			writeLock();
			
			if (offset > charCount)
				offset = charCount;
			answer = new Position(positionCtr, offset);
			positions.add(answer);
			positionCtr++;
		}
		finally{
			writeUnlock();
		}
		
		return answer;
	}
	public void freePosition(Position position){  // This unregisters the position.
		if(position==null)
			throw new NullPointerException();
		try{
			writeLock();
			positions.remove(position);
		}
		finally{
			writeUnlock();
		}
	}
	public PositionTriplet createPositionTriplet(){  // This is used for the cursor, the selection point, and the current mark.
		PositionTriplet answer = null;
		
		try{
			writeLock();
			// Ids are consecutive: dot gets positionCtr, mark positionCtr+1, caret positionCtr+2,
			// all at offset 0.
			answer = new PositionTriplet(new Position(positionCtr, 0),new Position(positionCtr+1, 0),new Position(positionCtr+2, 0));
			positions.add(answer.selectionDot);
			positions.add(answer.selectionMark);
			positions.add(answer.caretPosition);
			positionCtr+=3;
		}
		finally{
			writeUnlock();
		}
		
		return answer;
	}
	public void freePositionTriplet(PositionTriplet positionTriplet){  // This unregisters the triplet's positions.
		if(positionTriplet==null)
			throw new NullPointerException();
		try{
			writeLock();
			positions.remove(positionTriplet.selectionDot);
			positions.remove(positionTriplet.selectionMark);
			positions.remove(positionTriplet.caretPosition);
		}
		finally{
			writeUnlock();
		}
	}
	/**
	 * Returns offsets indexed by position id; slots of freed ids stay 0, so with ids 0 to 4
	 * created and id 2 freed the array has length 5 and slot 2 is 0.
	 */
	protected int[] getPositionOffsets(){
		try{
			readLock();
			Iterator iterator = positions.iterator();
			Position position;
			int answer[] = new int[positionCtr];
			
			while (iterator.hasNext()){
				position = (Position)iterator.next();
				answer[position.id] = position.offset;
			}
			return answer;
		}
		finally{
			readUnlock();
		}
	}
	
	public void remove(int offset, int length, boolean mergable){  // If mergable is true, UndoableEdit will be mergable
		replace(offset, length, "", mergable, true, null, false);
	}
	public void insertString(int offset, String string, boolean mergable){
		replace(offset, 0, string, mergable, true, null, false);
	}
	public void replace(int offset, int length, String string, boolean mergable){  // Replaces length characters of the document starting at offset
		replace(offset, length, string, mergable, true, null, false);
	}
	public void setText(String string){
		// The length is clamped to charCount inside replace. The empty offset array sends every
		// position to 0, since no id is below its length, and shifting is disabled, so all
		// positions end at 0.
		replace(0, Integer.MAX_VALUE, string, false, true, new int[0], true);
	}
	/**
	 * Undo and redo pass generateUndoEvent false so replaying records no new edit. A non-null
	 * positionOffsets first restores positions from a snapshot and forces the edit to run even
	 * when nothing changes; disablePositionUpdate skips the usual shifting.
	 */
	protected void replace(int offset, int length, String string, boolean mergable, boolean generateUndoEvent, int positionOffsets[], boolean disablePositionUpdate){  // Replaces length characters of the document starting at offset
		if (offset < 0 || length < 0)
			throw new IllegalArgumentException();
		if (string == null)
			throw new NullPointerException();
		
		StringBuffer stringBuffer = filterString(string);
		int stringLength = stringBuffer.length();
		if (length == 0 && stringLength==0 && positionOffsets==null)
			return;
		
		
		try{
			writeLock();
			char oldChars[];
			int changeInCharCount;
			int ctr, ctr2;
			UndoableEdit undoableEdit = null;
			
			
			
			if (offset > charCount)
				offset = charCount;
			// Example: charCount 10, offset 8, length 5 gives length 2.
			if (offset+length > charCount)
				length = charCount-offset;
			// Repeated after clamping, because an offset past the end can shrink length to 0.
			if (length == 0 && stringLength==0 && positionOffsets==null)
				return;
			
			// Example: replacing 3 characters with "xy" gives -1.
			changeInCharCount = stringLength-length;
			if (generateUndoEvent && !undoableEditListeners.isEmpty())
				undoableEdit = new UndoableEdit(offset, length, stringBuffer, mergable);
			oldChars = chars;
			// On growth only the prefix before offset is copied here; the tail is copied by the
			// shift loop below, which is why that loop also runs when the array changed but the
			// length did not.
			if (charCount+changeInCharCount>chars.length){
				chars=new char[2*(charCount+changeInCharCount)];
				charStyles = new byte[2*(charCount+changeInCharCount)];
				for (ctr=0;ctr<offset;ctr++)
					chars[ctr] = oldChars[ctr];
			}
			
			if (changeInCharCount!=0 || chars!=oldChars){
				// Growing copies from the right end and shrinking from the left, so in the same
				// array no character is overwritten before it is read. Example: charCount 10,
				// offset 2, length 3, "xy" moves indices 5 to 9 down to 4 to 8 and leaves
				// charCount 9.
				if (changeInCharCount>0)
					for (ctr=charCount-1;ctr>=offset+length;ctr--)
						chars[ctr+changeInCharCount] = oldChars[ctr];
				else
					for (ctr=offset+length;ctr<charCount;ctr++)
						chars[ctr+changeInCharCount] = oldChars[ctr];
			}
			stringBuffer.getChars(0, stringLength, chars, offset);
			charCount+=changeInCharCount;
			
			
			
			// Example: "ab\ncd" gives lineOffsets {0, 3} and lineCount 2.
			lineOffsets[0] = 0;
			lineCount = 1;
			for (ctr=0;ctr<charCount;ctr++)
				if (chars[ctr] == '\n'){
					if (lineCount==lineOffsets.length){
						int oldLineOffsets[] = lineOffsets;
						lineOffsets = new int[lineCount*2];
						for (ctr2=0;ctr2<lineCount;ctr2++)
							lineOffsets[ctr2] = oldLineOffsets[ctr2];
					}
					lineOffsets[lineCount] = ctr+1;
					lineCount++;
				}
			// The last line has no trailing '\n', so its length is charCount minus its start;
			// other lines subtract 1 for the newline, so both lines of "ab\ncd" measure 2.
			maxLineLength = charCount-lineOffsets[lineCount-1];
			for (ctr=0;ctr<lineCount-1;ctr++){
				int lineLength = (lineOffsets[ctr+1]-lineOffsets[ctr])-1;
				if (lineLength>maxLineLength)
					maxLineLength = lineLength;
			}
			assignStyles();
			
			
			if (!positions.isEmpty()){
				Iterator/*<Position>*/ iterator;
				Position position;
				int offset2;
				
				// Snapshot ids beyond the array belong to positions created after the snapshot and
				// go to 0.
				if (positionOffsets!=null){
					iterator = positions.iterator();
					while (iterator.hasNext()){
						position = (Position)iterator.next();
						if (position.id<positionOffsets.length)
							position.offset=positionOffsets[position.id];
						else  // Position was created after current UndoableEdit was stored
							position.offset=0;
					}
				}
				
				if (!disablePositionUpdate){
					iterator = positions.iterator();
					while (iterator.hasNext()){
						position = (Position)iterator.next();
						offset2 = position.offset;
						// Positions at or after the end of the replaced range shift by the length
						// change, positions inside it move to the end of the new text, and earlier
						// ones stay. Example: offset 2, length 3, "xy" moves 6 to 5 and 3 to 4.
						if (offset2>=offset+length)
							position.offset = offset2+changeInCharCount;
						else if (offset2>=offset)
							position.offset = offset+stringLength;  // the end of the new text
					}
				}
				
				// Snapshot or unshifted offsets can exceed the new length, so each position is
				// clamped into 0..charCount.
				if (positionOffsets!=null || disablePositionUpdate){
					iterator = positions.iterator();
					while (iterator.hasNext()){
						position = (Position)iterator.next();
						offset2 = position.offset;
						if (offset2>=charCount)
							position.offset = charCount;
						else if (offset2<0)
							position.offset = 0;
					}
				}
			}
			
			// Listeners run while the write lock is held, so a listener that edits the document on
			// this thread makes writeLock throw.
			if (!textListeners.isEmpty()){
				TextEvent event = new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED);
				Object array[] = textListeners.toArray();
				
				for (ctr=0;ctr<array.length;ctr++)
					((TextListener)array[ctr]).textValueChanged(event);
			}
			
			if (undoableEdit!=null){
				UndoableEditEvent event = new UndoableEditEvent(this, undoableEdit);
				Object array[] = undoableEditListeners.toArray();
				
				for (ctr=0;ctr<array.length;ctr++)
					((UndoableEditListener)array[ctr]).undoableEditHappened(event);
			}
			
			
		}
		finally{
			writeUnlock();
		}
	}
	
	
	/**
	 * Example: with a tab size of 4, "a\tb\r\n" becomes "a    b\n".
	 */
	public StringBuffer filterString(String string){
		int stringLength = string.length();
		StringBuffer stringBuffer = new StringBuffer(2*stringLength);
		
		for (int ctr=0;ctr<stringLength;ctr++){
			switch (string.charAt(ctr)){
				case '\t':  // expand tabs to spaces
					int tabStop = getTabSize(); 
					
					for (int ctr2=0;ctr2<tabStop;ctr2++)
						stringBuffer.append(' ');
					break;
				case '\r':
					// A CR followed by LF becomes one '\n', skipping the LF.
					if (ctr+1<stringLength && string.charAt(ctr+1)=='\n'){
						stringBuffer.append('\n');
						ctr++;
					}
					else
						stringBuffer.append('\n');  // For lone carriage-return line endings
					break;
				case 210: case 211:
					stringBuffer.append('\"');  // restore double quotes from left or right double-quotation marks, which are undefined for the Java compiler
					break;
				case 212: case 213:
					stringBuffer.append('\'');  // restore single quotes from left or right single-quotation marks, which are undefined for the Java compiler
					break;
				case 8216: case 8217:
					stringBuffer.append('\'');  // restore single quotes from left or right single-quotation marks
					break;
				case 8220:case 8221:
					stringBuffer.append('\"');  // restore double quotes from left or right double-quotation marks
					break;
				default:  // Filtering if not tab or newline
					// Any other character survives only if it is '\n' or printable ASCII; the
					// bound check comes first so the lookup never indexes past the table.
					if (string.charAt(ctr)<=MAX_ALLOWED_CHARACTER && CHARACTER_ALLOWED[string.charAt(ctr)])
						stringBuffer.append(string.charAt(ctr));
					break;
			}
		}
		return stringBuffer;
	}
	
	
	public String getText(){  // Copies document
		return getText(0, Integer.MAX_VALUE);
	}
	/**
	 * Offsets past the end clamp to charCount, so getText(0, Integer.MAX_VALUE) returns the whole
	 * text; a negative offset1 or offset1 > offset2 throws.
	 */
	public String getText(int offset1, int offset2){  // Copies document starting at offsets offset1; offset1 is the first character, offset2 is one past the last character (unlike with Document)
		if (offset1 < 0 || offset1 > offset2)
			throw new IllegalArgumentException();
		
		if (offset1 == offset2)
			return "";
		
		String string;
		
		try{
			readLock();
			
			if (offset1 > charCount)
				offset1=charCount;
			if (offset2 > charCount)
				offset2=charCount;
			string = new String(chars, offset1, offset2-offset1);
		}
		finally{
			readUnlock();
		}
		
		return string;
	}
	public int getLength(){
		int answer;
		try{
			readLock();
			answer = charCount;
		}
		finally{
			readUnlock();
		}
		return answer;
	}
	public int getLineCount(){
		int answer;
		try{
			readLock();
			answer = lineCount;
		}
		finally{
			readUnlock();
		}
		return answer;
	}
	public int getMaxLineLength(){
		int answer;
		try{
			readLock();
			answer = maxLineLength;
		}
		finally{
			readUnlock();
		}
		return answer;
	}
	
	
	/**
	 * Returns the half-open range {start, end} around offset of characters of the same kind: a
	 * newline alone, a run of spaces, a run of letters, digits and underscores, or a run of one
	 * identical other character. Offsets at or past the end give {charCount, charCount}. Example:
	 * in "foo  bar" offset 1 gives {0, 3} and offset 3 gives {3, 5}.
	 */
	public int[] getWordBounds(int offset){  // offset is the index of the first character to compare to
		int offset1;
		int offset2;
		int answer[] = new int[2];
		if(offset<0)
			throw new IllegalArgumentException();
		
		try{
			readLock();
			if (offset>=charCount)
				answer[0]=answer[1]=charCount;
			else{
				char character=chars[offset];
				
				if(character=='\n'){
					answer[0] = offset;
					answer[1] = offset+1;
				}
				else if(character==' '){
					offset1 = offset;
					offset2 = offset+1;
					while (offset1>0 && chars[offset1-1]==' ')
						offset1--;
					while (offset2<charCount && chars[offset2]==' ')
						offset2++;
					answer[0] = offset1;
					answer[1] = offset2;
				}
				else if (Character.isLetterOrDigit(character) || character=='_'){
					offset1 = offset;
					offset2 = offset+1;
					while (offset1>0 && (Character.isLetterOrDigit(chars[offset1-1]) || chars[offset1-1]=='_'))
						offset1--;
					while (offset2<charCount && (Character.isLetterOrDigit(chars[offset2]) || chars[offset2]=='_'))
						offset2++;
					answer[0] = offset1;
					answer[1] = offset2;
				}
				else{
					offset1 = offset;
					offset2 = offset+1;
					while (offset1>0 && chars[offset1-1]==character)
						offset1--;
					while (offset2<charCount && chars[offset2]==character)
						offset2++;
					answer[0] = offset1;
					answer[1] = offset2;
				}
			}
		}
		finally{
			readUnlock();
		}
		
		return answer;
	}
	
	
	public void allowRender(HighlightedDocumentRenderer renderer, Object extraInfo){  // The renderer is given the internal buffers while a read lock is held
		if(renderer==null)
			throw new NullPointerException();
		
		try{
			readLock();
			// The arrays passed are the live fields, longer than charCount and lineCount, and
			// replace may swap them for larger ones after the lock is released.
			renderer.doRender(chars, charStyles, charCount, lineOffsets, lineCount, extraInfo);  
		}
		finally{
			readUnlock();
		}
	}
	public int coordinateToOffset(Point point){
		return coordinateToOffset(point.x, point.y);
	}
	/**
	 * Clamps the line into 0..lineCount-1 and the column into 0..that line's length, so points off
	 * the text snap to the nearest offset. Example: in "ab\ncd", (5, 0) gives 2 and (1, 9) gives
	 * 4.
	 */
	public int coordinateToOffset(int xPosition, int yLine){
		int answer=0;
		int lastLineLength;
		try{
			readLock();
			if(yLine<0)
				yLine=0;
			if(yLine>=lineCount)
				yLine=lineCount-1;
			if(yLine==lineCount-1)
				lastLineLength = charCount-lineOffsets[yLine];
			else
				lastLineLength = (lineOffsets[yLine+1]-lineOffsets[yLine])-1;
			if(xPosition<0)
				xPosition=0;
			if(xPosition>lastLineLength)
				xPosition=lastLineLength;
			answer = lineOffsets[yLine]+xPosition;
		}
		finally{
			readUnlock();
		}
		return answer;
	}
	public Point offsetToCoordinate(int offset){
		Point answer=new Point();
		int line;
		
		try{
			readLock();
			if(offset<0)
				offset=0;
			if(offset>charCount)
				offset=charCount;
			for(line=0;line+1<lineCount && offset>=lineOffsets[line+1];line++);
			answer.x=offset-lineOffsets[line];
			answer.y=line;
		}
		finally{
			readUnlock();
		}
		return answer;
	}
	
	
	/**
	 * Waits until there are no readers and no writer; the lock is not reentrant, and a second
	 * request from the holding thread throws instead of waiting forever. Interruption becomes a
	 * RuntimeException.
	 */
	protected final synchronized void writeLock(){
		try{
			while ((readerCount>0) || (writer != null)){
				if (Thread.currentThread() == writer)
					throw new RuntimeException("DocumentListener attempted to mutate");
				else
					wait();
			}
			
			writer = Thread.currentThread();
		}
		catch (InterruptedException interruptedException){
			throw new RuntimeException("Interrupted attempt to aquire write lock");
		}
	}
	protected final synchronized void writeUnlock(){
		writer = null;
		// Wakes waiters of both lock kinds, since readers and writers share this monitor.
		notifyAll();
	}
	protected final synchronized void readLock(){  // A thread holding the write lock may also read
		try{
			// The writer's read is not counted, which readUnlock mirrors.
			while (writer != null){
				if (writer == Thread.currentThread())
					return;
				else
					wait();
			}
			readerCount++;
		}
		catch (InterruptedException interruptedException){
			throw new RuntimeException("Interrupted attempt to aquire read lock");
		}
	}
	protected final synchronized void readUnlock(){
		if (writer == Thread.currentThread())
			return;
		readerCount--;
		if (readerCount < 0)
			throw new RuntimeException("Bad reader count");
	}
	
	
	/**
	 * Records one replace as its offset, removed text, inserted text and a position snapshot taken
	 * before the edit. Undo puts oldText back and restores the snapshot without shifting; redo
	 * reapplies newText with the snapshot and normal shifting. After die, canUndo and canRedo
	 * report false and undo, redo and addEdit throw.
	 */
	public class UndoableEdit implements javax.swing.undo.UndoableEdit{
		private HighlightedDocument document;
		private int offset;
		private StringBuffer oldText;
		private StringBuffer newText;
		private int positionOffsets[];
		private boolean mergable;
		private boolean undoable;
		
		
		/**
		 * Called from replace while this thread holds the write lock; clamps like replace so
		 * oldText matches the characters actually removed.
		 */
		protected UndoableEdit(int offset, int length, StringBuffer newText, boolean mergable){
			// Assume newText is already filtered
			if (newText == null)
				throw new NullPointerException();
			if (length < 0 || offset < 0)
				throw new IllegalArgumentException();
			
			
			this.document = HighlightedDocument.this;
			this.newText = newText;
			this.mergable = mergable;
			
			
			try{
				readLock();
				
				if (offset > charCount)
					offset = charCount;
				this.offset = offset;
				if (length+offset > charCount)
					length = charCount-offset;
				if (length==0)
					oldText = new StringBuffer();
				else{
					oldText = new StringBuffer(2*length);
					oldText.append(HighlightedDocument.this.chars, offset, length);
				}
				positionOffsets = getPositionOffsets();
			}
			finally{
				readUnlock();
			}
		}
		/**
		 * Merges a later edit into this one when both are mergable and share a document:
		 * consecutive pure insertions, adjacent pure deletions or consecutive same-length
		 * overwrites. Insertion and overwrite merges stop where whitespace meets non-whitespace.
		 * Example: this inserts "ab" at 5 and that inserts "c" at 7, giving "abc" at 5; typing a,
		 * b, space, c gives groups "ab", " ", "c".
		 */
		public boolean addEdit(javax.swing.undo.UndoableEdit anEdit){
			if (document == null)
				throw new IllegalStateException();
			if (!mergable || anEdit==null || !(anEdit instanceof UndoableEdit) || !((UndoableEdit)anEdit).mergable || ((UndoableEdit)anEdit).document!=document)
				return false;
			UndoableEdit that = (UndoableEdit)anEdit;
			
			if (this.oldText.length()==0 && that.oldText.length()==0){  // neither cuts out any of the document
				int thisTextLength = this.newText.length();
				if (that.offset==this.offset+thisTextLength && (thisTextLength==0 || that.newText.length()==0 || Character.isWhitespace(this.newText.charAt(thisTextLength-1))==Character.isWhitespace(that.newText.charAt(0)))){  // this appends that; compatible with white space
					this.newText.append(that.newText);
					that.die();
					return true;
				}
			}
			if (this.newText.length()==0 && that.newText.length()==0){  // neither appends to the document
				// Deleting forward at the same offset appends; for backspace, this removed "x" at
				// 5 and that removed "w" at 4, so 4 + 1 equals 5 and oldText becomes "wx" at
				// offset 4.
				if (that.offset==this.offset){  // that appends to this
					this.oldText.append(that.oldText);
					that.die();
					return true;
				}
				else if (that.offset+that.oldText.length()==this.offset){  // this appends to that
					this.oldText.insert(0, that.oldText);
					this.offset = that.offset;
					that.die();
					return true;
				}
			}
			if (this.newText.length()==this.oldText.length() && that.newText.length()==that.oldText.length()){  // neither changes the document's length
				int thisTextLength = this.newText.length();
				if (that.offset==this.offset+thisTextLength && (thisTextLength==0 || that.newText.length()==0 || Character.isWhitespace(this.newText.charAt(thisTextLength-1))==Character.isWhitespace(that.newText.charAt(0)))){  // this appends that; compatible with white space
					this.newText.append(that.newText);
					this.oldText.append(that.oldText);
					that.die();
					return true;
				}
			}
			return false;
		}
		public boolean canRedo(){
			return document!=null;
		}
		public boolean canUndo(){
			return document!=null;
		}
		public void die(){
			document = null;
			oldText = null;
			newText = null;
			positionOffsets = null;
		}
		public String getPresentationName(){
			return (mergable ? "Mergeable " : "")+"UndoableEdit ("+offset+", \""+oldText+"\", \""+newText+"\")";
		}
		public String getRedoPresentationName(){
			return getPresentationName();
		}
		public String getUndoPresentationName(){
			return getPresentationName();
		}
		public String toString(){
			return getPresentationName();
		}
		public boolean isSignificant(){
			return true;
		}
		public void redo(){
			if (document == null)
				throw new IllegalStateException();
			
			// The range now holds oldText, so that many characters are replaced; positions are
			// restored from the snapshot, then shifted as in the original edit.
			HighlightedDocument.this.replace(offset, oldText.length(), newText.toString(), false, false, positionOffsets, false);
		}
		public boolean replaceEdit(javax.swing.undo.UndoableEdit anEdit){
			return false;
		}
		public void undo(){
			if (document == null)
				throw new IllegalStateException();
			
			// The range now holds newText; positions are restored from the snapshot without
			// shifting, so they return to their earlier offsets, clamped to the text.
			HighlightedDocument.this.replace(offset, newText.length(), oldText.toString(), false, false, positionOffsets, true);
		}
	}
	
	/**
	 * replace moves offsets directly through the field; a freed position is no longer in the set
	 * and stops moving.
	 */
	public class Position implements javax.swing.text.Position{
		protected int id, offset;
		
		protected Position(int id, int offset){
			this.id = id;
			this.offset = offset;
		}
		/**
		 * Clamps into 0..charCount.
		 */
		public void setOffset(int offset){
			if (this.offset==offset)
				return;
			try{
				readLock();
				
				if (offset<0)
					this.offset = 0;
				else if (offset>charCount)
					this.offset = charCount;
				else
					this.offset = offset;
			}
			finally{
				readUnlock();
			}
		}
		public int getOffset(){
			return offset;
		}
	}
	public class PositionTriplet{  // This is used for the cursor, the selection point, and the current mark.
		/**
		 * Integer.MIN_VALUE is negative, so passing it means leave unchanged rather than clamp to
		 * 0.
		 */
		public final static int NO_CHANGE=Integer.MIN_VALUE;
		protected Position selectionDot, selectionMark, caretPosition;
		
		protected PositionTriplet(Position selectionDot, Position selectionMark, Position caretPosition){
			if (selectionDot==null || selectionMark==null || caretPosition==null)
				throw new NullPointerException();
			this.selectionDot=selectionDot;
			this.selectionMark=selectionMark;
			this.caretPosition=caretPosition;
		}
		public void set(int selectionDotOffset, int selectionMarkOffset, int caretPositionOffset){  // NO_CHANGE leaves the corresponding position unchanged
			try{
				readLock();
				// Each value other than NO_CHANGE is clamped into 0..charCount.
				if (selectionDotOffset!=NO_CHANGE){
					if (selectionDotOffset<0)
						selectionDot.offset = 0;
					else if (selectionDotOffset>charCount)
						selectionDot.offset = charCount;
					else
						selectionDot.offset = selectionDotOffset;
				}
				
				if (selectionMarkOffset!=NO_CHANGE){
					if (selectionMarkOffset<0)
						selectionMark.offset = 0;
					else if (selectionMarkOffset>charCount)
						selectionMark.offset = charCount;
					else
						selectionMark.offset = selectionMarkOffset;
				}
				
				if (caretPositionOffset!=NO_CHANGE){
					if (caretPositionOffset<0)
						caretPosition.offset = 0;
					else if (caretPositionOffset>charCount)
						caretPosition.offset = charCount;
					else
						caretPosition.offset = caretPositionOffset;
				}
			}
			finally{
				readUnlock();
			}
		}
		public int getSelectionDotOffset(){
			return selectionDot.offset;
		}
		public int getSelectionMarkOffset(){
			return selectionMark.offset;
		}
		public int getCaretPositionOffset(){
			return caretPosition.offset;
		}
		public int getSelectionStartOffset(){
			// The selection runs between dot and mark in either order; dot 8 and mark 3 give start
			// 3 and end 8.
			return Math.min(selectionDot.offset, selectionMark.offset);
		}
		public int getSelectionEndOffset(){
			return Math.max(selectionDot.offset, selectionMark.offset);
		}
	}
}
