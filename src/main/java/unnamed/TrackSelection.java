/*
 * Holds a list of track groups, copied at construction, and answers whether a given track type is
 * selected. EMPTY wraps the empty list. Equality and hash code both come from the group list, so
 * two selections with equal groups behave the same as map keys.
 */
package unnamed;

public final class TrackSelection {
   public static final TrackSelection EMPTY;
   public final AudioDescriptorList groups;

   static {
      DescriptorIterator iterator = AudioDescriptorList.emptyIterator;
      EmptyList emptyList = EmptyList.INSTANCE;
      TrackSelection selection = new TrackSelection(emptyList);
      EMPTY = selection;
      String label = AudioDescriptorEntry.label;
      Integer.toString(0, 36);
   }

   public TrackSelection(EmptyList source) {
      AudioDescriptorList list = AudioDescriptorList.copyOf(source);
      this.groups = list;
   }

   /**
    * Walks the groups in order. It returns true at the first group that has any selected track and
    * whose track group has the given type. Example: a group of type 2 with selected flags [false,
    * true] makes isTypeSelected(2) true, while a group whose flags are all false never counts.
    */
   public final boolean isTypeSelected(int type) {
      int index = 0;
      while(true) {
         AudioDescriptorList list = this.groups;
         if(index >= list.size()) {
            return false;
         }

         TrackGroupInfo info = (TrackGroupInfo)list.get(index);
         boolean[] selected = info.selected;
         int length = selected.length;
         int position = 0;
         // only the first selected track decides whether the group counts
         while(position < length) {
            if(!selected[position]) {
               ++position;
               continue;
            }

            if(info.trackGroup.type == type) {
               return true;
            }
            break;
         }

         ++index;
      }
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal = true;
      // Only an object of exactly the same class can be equal, and then the group lists decide.
      if(this != other) {
         if(other != null) {
            Class otherClass = other.getClass();
            Class ownClass = this.getClass();
            if(ownClass == otherClass) {
               AudioDescriptorList ownGroups = this.groups;
               TrackSelection selection = (TrackSelection)other;
               AudioDescriptorList otherGroups = selection.groups;
               equal = ownGroups.equals(otherGroups);
               return equal;
            }
         }

         equal = false;
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      return this.groups.hashCode();
   }
}
