/*
 * Wraps a group number as a comparable, serializable key that persists itself in a CacheStream as
 * a two-byte short.
 */
package com.pelrivan.streamstore.pagemanager;

/**
 * identifies a Group by its number. It also defines routines for
 * loading and persisting GroupId objects.
 */

public class GroupId implements com.pelrivan.sys.util.Comparable, java.io.Serializable, CacheStreamable {
   /*package*/int m_groupNum;

   /* constructor */
   public GroupId(int GroupNum) {
      m_groupNum = GroupNum;
   }

   //Streammable
   public void save(CacheStream cacheStream) {
      try {
         // Only the low 16 bits are written and readShort sign-extends them, so a number survives
         // a save/load round trip only within the short range.
         cacheStream.writeShort(m_groupNum);
      } catch (java.io.IOException IOEx) {
         throw new PageSystemCorruptError(" ");
      }
   }

   public void load(CacheStream cacheStream) {
      try {
         m_groupNum = cacheStream.readShort();
      } catch (java.io.IOException IOE) {
         throw new PageSystemCorruptError(" ");
      }
   }

   public int calcPersistSize() {
      return 2;
   }

   public int getNum() {
      return this.m_groupNum;
   }

   public int compareTo(Object o) {
      GroupId another = (GroupId) o;
      // Orders by subtraction: for example, group 3 compared with group 5 gives -2.
      return m_groupNum - another.m_groupNum;
   }

   public String toString() {
      return new String("" + m_groupNum);
   }
}
