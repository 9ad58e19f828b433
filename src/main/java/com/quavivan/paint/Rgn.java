package com.quavivan.paint;

import com.quavivan.util.Obj;

/**
 * A region is a list of rectangles grouped in rows that share the same top and bottom and are
 * sorted by top, then by left within a row. normalize merges vertically adjacent rows that have
 * identical columns.
 */
public class Rgn extends Obj
{
  /**
   * Entries past count stay allocated so they can be reused; setRectCount only grows the array and
   * never shrinks it.
   */
  private Rect list[] = new Rect[1];
  private int count = 0;

  public Rgn()
  {
     list[0] = new Rect();
  }

  public void add(Rgn r)
  {
      int i;

      for (i=0;i<r.count;i++)
		{
	  Rect t = r.list[i];
	  // Inserts without normalizing each time and normalizes once at the end.
	  insertRect(t.left,t.top,t.right,t.bottom,false);
		}
      normalize();
  }

  public void add(int x1,int y1,int x2,int y2)
  {
    insertRect(x1,y1,x2,y2,true);
  }

  public void add(Rect r)
  {
    insertRect(r.left,r.top,r.right,r.bottom,true);
  }

  public void clear()
  {
    count = 0;
  }

  public void copy(Rgn r)
  {
      setRectCount(r.count);
      for (int i=count;--i >= 0;)
	  list[i].copyFrom(r.list[i]);
  }

  public int getNrRects()
  {
    return count;
  }

  public Rect getRect(int i)
  {
    return list[i];
  }

  /**
   * Row sorting means the top comes from the first rect and the bottom from the last; left and
   * right need a scan over every rect.
   */
  public int getRgnBox(Rect r)
  {
    if (count != 0)
    {
      r.copyFrom(list[0]);
      r.bottom = list[count-1].bottom;
      Rect t;
      for (int i=1;i<count;i++)
		{
	  t = list[i];
          if (t.left < r.left)
			r.left = t.left;
          if (t.right > r.right)
	    r.right = t.right;
		}
    }
    else
      r.set(0,0,0,0);
    return getRgnType();
  }

  public int getRgnType()
  {
    // One rect gives 3, several give 0, and an empty region gives 2.
    return count == 1 ? 3 : (count > 1 ? 0 : 2);
  }

  public void intersect(Rect r)
  {
    intersect(r.left,r.top,r.right,r.bottom);
  }

  /**
   * Builds the result in the shared workRgn under its lock, then copies it back into this region.
   */
  public void intersect(Rgn r)
  {
      if (r.count == 0)
      {
	  setRectCount(0);
	  return;
      }
      Rgn worker;

      synchronized (worker=workRgn)
      {
	  worker.setRectCount(0);
	  int sy1,sy2;
	  int i,j;
	  Rect rgn = null;

	  sy1 = r.list[0].top;
	  sy2 = r.list[r.count-1].bottom;
	  // Step 1: Skip rys in this rgn that are not in the rect
	  for (i=0;i<count;i++)
	      if (list[i].bottom > sy1)
		  break;
	  // Step 2: Is there anything else?
	  for (;i<count;i++)
	  {
	      // Rows of this region at or below the other region's bottom cannot intersect, so the
	      // scan stops.
	      if (list[i].top >= sy2)
		{
		  i = count;
		  break;
		}
	      // Step 3: Calculate intersection rys
	      trect.copyFrom(list[i]);
	      boolean found = false;
	      int rc = 0;
	      for (j=0;j < r.count;j++)
	      {
		  Rect other = r.list[j];
		  if (other.top >= trect.bottom) // Only test valid rys
		      break;
		  if (other.bottom <= trect.top)
		      continue;
		  if (other.left >= trect.right)
		      continue;
		  if (other.right <= trect.left)
		      continue;
		  // Found a match?
		  if (other.contains(trect))
		  {
		      found = true;
		      break;
		  }
		  // If there are more than 1 matches in the vertical (rc > 1), then we need nested loop
		  //   to match on both the left & right edges
		  if (rc++ == 0)	// store the first hit in rgn
		      rgn = other;
	      }
	      // Case 1: An intersection was found
	      if (found)
		  worker.appendRect(trect); // write out previously calculated trect
	      // Case 2: No intersection was found
	      else if (rc > 1)	// Test every vertically intersecting rys for an intersection
	      {
		  for (j=0;j < r.count;j++)
		      if (trect.intersect(list[i],r.list[j]))
			  worker.appendRect(trect); // write out trect calculated in intersect()
	      }
	      else if (rc == 1 && trect.intersect(rgn))
		  worker.appendRect(trect); // write out trect calculated in intersect()
	  }
	  copy(worker);
      }
      normalize();
  }

  /**
   * Rects are clipped in place and the survivors are compacted to the front; an inverted box
   * empties the region.
   */
  public void intersect(int x1,int y1,int x2,int y2)
  {
    Rect it;
    if (x1 >= x2 || y1 >= y2)
			count = 0;
    else
    {
      int r = 0;
      for (int i=0;i<count;i++)
      {
				it = list[i];
				if (it.intersect(x1,y1,x2,y2))
				{
					if (r < i)
			    	list[r].copyFrom(it);
					r++;
				}
      }
      count = r;
    }
    normalize();
  }

  public boolean isEmpty()
  {
    return count == 0;
  }

  public void offset(int dx,int dy)
  {
    for (int i=0;i<count;i++)
      list[i].offset(dx,dy);
  }

  public boolean overlaps(int x1,int y1,int x2,int y2)
  {
    for (int i=0;i<count;i++)
      if (list[i].overlaps(x1,y1,x2,y2))
		return true;
    return false;
  }

  public boolean intersects(int x1,int y1,int x2,int y2)
  {
    for (int i=0;i<count;i++)
      if (list[i].intersects(x1,y1,x2,y2))
		return true;
    return false;
  }

  public void setRectRgn(Rect r)
  {
    if (r.left >= r.right || r.top >= r.bottom)
			setRectCount(0);
    else
    {
      setRectCount(1);
      list[0].copyFrom(r);
    }
  }

  public void setRectRgn(int x1,int y1,int x2,int y2)
  {
    if (x1 >= x2 || y1 >= y2)
			setRectCount(0);
    else
    {
      setRectCount(1);
      list[0].set(x1,y1,x2,y2);
    }
  }

  public void subtract(int x1,int y1,int x2,int y2)
  {
    subtractRect(x1,y1,x2,y2,true);
  }

  public void subtract(Rgn r)
  {
    Rect t;
    for (int i=0;i<r.count;i++)
    {
      t = r.list[i];
      subtractRect(t.left,t.top,t.right,t.bottom,false);
    }
    normalize();
  }

  public void subtract(Rect r)
  {
		subtractRect(r.left,r.top,r.right,r.bottom,true);
  }

  public String toString()
  {
    return super.toString();
  }

  public void verify()
  {
  }

  public void xor(Rgn r)
  {
      Rgn xrgn;
      // the shared scratch region is guarded while in use
      synchronized (xrgn=xorRgn)	
      {
	  xrgn.copy(this);
	  xrgn.intersect(r);
	  add(r);
	  subtract(xrgn);
      }
  }

  /**
   * Grows the array while keeping the existing Rect instances, and fills new slots with fresh
   * ones.
   */
  private void setRectCount(int newSize)
  {
    int oldSize = list.length;
      Rect tryList[];
    if (newSize > oldSize)
    {
	tryList = new Rect[newSize];
	System.arraycopy(list,0,tryList,0,oldSize);
	while (oldSize < newSize)
	    tryList[oldSize++] = new Rect();
	list = tryList;
    }
    count = newSize;
  }

  /**
   * A rect that breaks row order is routed through insertRect; otherwise it is appended to the
   * end.
   */
  private final void appendRect(Rect t)
  {
      if (count > 0)
      {
	  Rect x2 = list[count-1];
	  if (x2.bottom > t.top && (x2.top != t.top || x2.bottom != t.bottom))
	  {
	      insertRect(t.left,t.top,t.right,t.bottom,false);
	      return;
	  }
      }
      setRectCount(count + 1);
      list[count-1].set(t.left,t.top,t.right,t.bottom);
  }

  /**
   * Merges a box into the row structure. Parts above existing rows, parts in gaps and parts below
   * are inserted as separate rows; overlapping rows are split at y and y2 and then widened
   * horizontally.
   */
  protected void insertRect(int x,int y,int x2,int y2,boolean normalizeFlag)
  {
      Rect it;

      if (x >= x2 || y >= y2)	// null box
	  return;
      int rowCount;
      int i,j;
      int spare1 = 0, spare2 = 0;
      boolean s2req = false;
      i = 0;
      rows:
      while (true)
      {
	  if (i == count)	// End of rgn
	  {
	      setRectCount(i+1);
	      list[i].set(x,y,x2,y2);
	      break;
	  }
	  it = list[i];	// next rys
	  if (it.bottom <= y)	// rys is completely above new rys
	  {
	      i++;
	      continue;
	  }
	  if (it.top >= y2)	// no more possible intersections
	  {
	      insertRectAt(x,y,x2,y2,i);
	      break;
	  }
	  rowCount = countRowRects(i);
	  // Check for leading rys
	  if (it.top < y)
	  {
	      for (j=0;j<rowCount;j++)
		  if (list[i+j].left <= x && list[i+j].right >= x2)	// row already covers the new box horizontally
		  {
		      y = list[i+j].bottom;
		      if (y >= y2)	// we are done
			  break rows;
		      i += rowCount;	// got some left
		      continue rows;
		  }
	      splitRowsAt(i,rowCount,y);
	      i += rowCount;
	  }
	  else if (y < it.top)
	  {
	      insertRectAt(x,y,x2,it.top,i);
	      i++;
	      y = it.top;
	  }
	  if (list[i].bottom > y2)	// This is the last row with bounds
	      splitRowsAt(i,rowCount,y2);
	  else if (y2 > list[i].bottom)
	  {
	      // The box extends below this row, so the part below the row is kept in spare1 and spare2
	      // for the next pass.
	      s2req = true;
	      spare1 = y2;
	      spare2 = y2 = list[i].bottom;
	  }
	  for (j=0;;)
	  {
	      if (list[i+j].right >= x) 	// check intersection...
	      {
		  if (list[i+j].left > x2)  // lies before this box, so insert before...
		  {
		      insertRectAt(x,y,x2,y2,i+j);
		      i++;
		  }
		  else
		  {
		      Rect joined = list[i+j];
		      if (x < joined.left)	// extend left side
			  joined.left = x;
		      if (x2 > joined.right)	// join right side
		      {
			  joined.right = x2;
			  // The widened rect absorbs any rects it now reaches to the right, keeping a row free
			  // of overlaps.
			  while (++j < rowCount && list[i+j].left <= joined.right)
			  {
			      if (list[i+j].right > joined.right)
				  joined.right = list[i+j].right;
			      removeRect(i+j);
			      j--;
			      rowCount--;
			  }
		      }
		  }
		  break;	// exit loop
	      }
	      if (++j >= rowCount)	// end of this row, so append
	      {
		  insertRectAt(x,y,x2,y2,i+rowCount);
		  i++;
		  break;
	      }
	  }
	  i += rowCount;
	  if (s2req)	// We need to do this again...
	  {
	      s2req = false;
	      y = spare2;
	      y2 = spare1;
	  }
	  else
	      break;
      }	// *while* loop
      if (normalizeFlag)
	  normalize();
  }

  /**
   * Removes a box row by row. A row that straddles y or y2 is split first so that only the covered
   * band gets chopped.
   */
  protected void subtractRect(int x,int y,int x2,int y2,boolean normalizeFlag)
  {
      Rect it;

      if (x >= x2 || y >= y2)	// null box don't add to rgn
	  return;
      int rowCount;
      int i,k;
      int tx1,tx2;
      int thist,yb;
      boolean seenGood;  // set once the first overlapping box of the row is seen
      thist = 0;
      i = 0;
      while (i < count)
      {
	  it = list[i];
	  tx1 = it.left;
	  tx2 = it.right;
	  yb = it.bottom;
	  thist = it.top;
	  if (thist >= y2)
	      break;;	// No more can possibly intersect.
	  rowCount = countRowRects(i);
	  if (yb <= y)	// Area is totally above rys
	  {
	      i += rowCount;
	      continue;
	  }
	  seenGood = false;
	  for (k=0;k < rowCount;k++)
	  {
	      it = list[i+k];
	      tx1 = it.left;
	      tx2 = it.right;
	      if (tx1 >= x2)
		  break;
	      if (tx2 <= x)
		  continue;
	      if (!seenGood)
	      {
		  seenGood = true;
		  if (thist < y)
		  {
		      // The split appends a lower copy of the row; i moves onto that copy, which is the
		      // part inside the box.
		      splitRowsAt(i,rowCount,y);
		      i += rowCount;	// skip the split-off top row, now enter new boxes
		      it = list[i+k];
		      tx1 = it.left;
		      tx2 = it.right;
		  }
		  if (yb > y2)
		      splitRowsAt(i,rowCount,y2);
		  y = it.bottom;
	      }
	      if (x <= tx1)  // chop left side...
		  it.left = x2;
	      else if (x2 < tx2) // split a box
	      {
		  // The box lies strictly inside this rect, so the rect becomes two rects on either side.
		  insertRectAtIndex(it,i + k);	// duplicate
		  list[i+k].right = x;	// chop right
		  list[i+k+1].left = x2;	// chop left
		  rowCount++;
		  break;
	      }
	      else
		  it.right = x;	// chop right
	      if (it.left >= it.right)	// Null box, remove from rgn
	      {
		  removeRect(i+k);
		  rowCount--;
		  if (rowCount == 0)
		      break;
		  k--;
	      }
	  }
	  i += rowCount;
      }
      if (normalizeFlag)
	  normalize();
  }

  /**
   * Merges a row into the row above it when they touch and have the same count and the same left
   * and right edges, which keeps the region minimal.
   */
  protected void normalize()
  {
      if (count < 2)
	  return;
      int h1,h2;
      int i;
      for (int row0 = 0,rc0 = countRowRects(0),rc1;(row0+rc0)<count;)
      {
	  rc1 = countRowRects(row0+rc0);
	  if (rc0 == rc1 && list[row0].bottom == list[row0+rc0].top)
	  {
	      for (i=0;i<rc0;i++)
		  if (list[row0+i].left != list[row0+rc0+i].left ||
		      list[row0+i].right != list[row0+rc0+i].right)
		      break;
	      if (i == rc0)
	      {
		  for (h1 = row0,h2 = row0 + rc0,i = h2;--i >= h1;)
		      list[i].bottom = list[i+rc0].bottom;
		  // The next loop iteration tests the same row0 again, so a chain of identical rows
		  // collapses into one.
		  removeRects(row0+rc0,rc0);
		  continue;
	      }
	  }
	  row0 += rc0;
	  rc0 = rc1;
      }
  }

  private void insertRectAt(int x1,int y1,int x2,int y2,int at)
  {
    Rect rysAtTop;
    setRectCount(count+1);
    if (at < count-1)
    {
      rysAtTop = list[count-1];
      System.arraycopy(list,at,list,at+1,count-at-1);
      list[at] = rysAtTop;
    }
    list[at].set(x1,y1,x2,y2);
  }

  private final void insertRectAtIndex(Rect r, int at)
  {
    insertRectAt(r.left,r.top,r.right,r.bottom,at);
  }

  /**
   * The removed Rect instance is moved to the end so it can be reused later.
   */
  private void removeRect(int at)
  {
    Rect r;
    if ((at + 1) < count)
    {
	// push to end so the instance can be reused
      r = list[at];
      System.arraycopy(list,at+1,list,at,(count - at -1));
      list[count-1] = r;
    }
    count--;
  }

  private void removeRects(int off,int cnt)
  {
      if (cnt != 1)
      {
	  for (int im = off+cnt;im<count;)
	      list[off++].copyFrom(list[im++]);
	  count -= cnt;
      }
      else
	  removeRect(off);
  }

  /**
   * Counts the rects from off onward that share off's top; at least 1 is always returned.
   */
  private int countRowRects(int off)
  {
      int ys = list[off].top;
      int end = off;

      do
	  end++;
      while (end < count && ys == list[end].top);
      return end - off;
  }

  /**
   * Copies a row of cnt rects and splits it at ys: the originals end at ys and the copies, placed
   * directly after them, begin at ys.
   */
  private void splitRowsAt(int off,int cnt,int ys)
  {
    Rect next = null,copies[] = null;;
    Rect t;
    int o;

    setRectCount(count+cnt);
   // setRectCount appended the new rects at the end; move them right after the row
    if (count > off+cnt*2)
    {
	copies = new Rect[cnt];
	System.arraycopy(list,count-cnt,copies,0,cnt);
	System.arraycopy(list,off+cnt,list,off+cnt*2,count-(off+cnt*2));
	System.arraycopy(copies,0,list,off+cnt,cnt);
    }
    for (o=0;o<cnt;o++)
    {
      t = list[off+o];
      next = list[off+cnt+o];
      next.copyFrom(t);
      next.top = ys;
      t.bottom = ys;
    }
  }

  // ============= Use static Rgns so we don't need new

  private static final Rect trect = new Rect();  // temp rect used in calcs
  /**
   * The shared scratch regions are locked while in use; trect itself has no lock.
   */
  private static final Rgn workRgn = new Rgn();  // working buffer
  private static final Rgn xorRgn = new Rgn();	// xor intermediate buffer
}
