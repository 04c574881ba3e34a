/*
 * Wraps MIDP record stores. Each call opens the named store (creating it when absent), does its
 * work and closes it again in a finally block, so no handle outlives a call. The saving methods
 * delete the store first, so a store holds only the last saved content. Most failures are
 * swallowed and reported through the return value: false, null, an empty table or
 * Config.recordWriteFailed.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RecordStoreHelper {
   /**
    * Values must be Strings. For example, key lang with value en becomes the UTF-8 record lang=en,
    * which loadPairs splits at the first equals sign. Record order follows the table's key order,
    * which is not defined. Returns false if the store or the encoding fails, and records added
    * before the failure stay in the store.
    */
   public static boolean saveHashtable(String name, Hashtable values, boolean flag) {
      RecordStore store = null;
      boolean success = true;

      try {
         try {
            // A missing store makes the delete throw; that is ignored so first-time saves still
            // work.
            RecordStore.deleteRecordStore(name);
         } catch (RecordStoreException e) {
            ;
         }

         store = RecordStore.openRecordStore(name, true);
         Enumeration keys = values.keys();

         while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            // each entry is stored as "key=value"
            byte[] bytes = (String.valueOf((new StringBuffer()).append(key).append("=")) + (String)values.get(key)).getBytes("UTF-8");
            store.addRecord(bytes, 0, bytes.length);
         }
      } catch (RecordStoreException e) {
         success = false;
      } catch (UnsupportedEncodingException e) {
         success = false;
      } finally {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
            ;
         }

      }

      return success;
   }

   /**
    * Keys are Integer record ids and values are the raw record bytes. A failure returns whatever
    * was read so far.
    */
   public static Hashtable loadHashtable(String name) {
      RecordStore store = null;
      RecordEnumeration records = null;
      Hashtable result = new Hashtable();

      try {
         store = RecordStore.openRecordStore(name, true);
         records = store.enumerateRecords(null, null, false);

         while(records.hasNextElement()) {
            int recordId = records.nextRecordId();
            result.put(new Integer(recordId), store.getRecord(recordId));
         }
      } catch (RecordStoreException e) {
         ;
      } finally {
         if (records != null) {
            records.destroy();
         }

         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
            ;
         }

      }

      return result;
   }

   /**
    * Returns null when the store cannot be opened, and an empty array for an empty store.
    */
   public static byte[][] loadAllRecords(String name) {
      RecordStore store = null;
      RecordEnumeration records = null;
      byte[][] result = null;

      try {
         store = RecordStore.openRecordStore(name, true);
         records = store.enumerateRecords(null, null, false);
         // The first enumerated record goes into the last slot: with three records, the
         // enumeration fills slots 2, 1, 0. Without a comparator the enumeration order is
         // unspecified.
         result = new byte[store.getNumRecords()][];

         // the array is filled from the end
         for(int index = store.getNumRecords() - 1; records.hasNextElement(); --index) {
            result[index] = records.nextRecord();
         }
      } catch (RecordStoreException e) {
         ;
      } finally {
         if (records != null) {
            records.destroy();
         }

         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
            ;
         }

      }

      return result;
   }

   /**
    * Reverses saveHashtable: each record is decoded as UTF-8 and split at its first equals sign,
    * so a value may itself contain equals signs. A later duplicate key replaces an earlier one.
    */
   public static Hashtable loadPairs(String name, boolean flag) {
      RecordStore store = null;
      RecordEnumeration records = null;
      Hashtable result = new Hashtable();

      try {
         store = RecordStore.openRecordStore(name, true);
         records = store.enumerateRecords(null, null, false);

         while(records.hasNextElement()) {
            int recordId = records.nextRecordId();
            String entry = new String(store.getRecord(recordId), "UTF-8");
            int separator = entry.indexOf("=");
            result.put(entry.substring(0, separator), String.valueOf((new StringBuffer()).append("").append(entry.substring(separator + 1))));
         }
      } catch (RecordStoreException e) {
         ;
      } catch (UnsupportedEncodingException e) {
         ;
      } finally {
         if (records != null) {
            records.destroy();
         }

         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
            ;
         }

      }

      return result;
   }

   /**
    * Returns the first enumerated record, or null when the store is empty or unavailable.
    */
   public static byte[] loadFirstRecord(String name) {
      RecordStore store = null;
      RecordEnumeration records = null;
      byte[] result = null;

      try {
         store = RecordStore.openRecordStore(name, true);
         records = store.enumerateRecords(null, null, false);
         if (records.hasNextElement()) {
            result = records.nextRecord();
         }
      } catch (RecordStoreException e) {
         ;
      } finally {
         if (records != null) {
            records.destroy();
         }

         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
            ;
         }

      }

      return result;
   }

   /**
    * Returns null when the id does not exist or the store fails.
    */
   public static byte[] loadRecord(String name, int recordId) {
      RecordStore store = null;
      byte[] result = null;

      try {
         store = RecordStore.openRecordStore(name, true);
         result = store.getRecord(recordId);
      } catch (RecordStoreException e) {
         ;
      } finally {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
            ;
         }

      }

      return result;
   }

   /**
    * Replaces the whole store with a single record holding data.
    */
   public static boolean saveRecord(String name, byte[] data, boolean flag) {
      RecordStore store = null;
      boolean success = true;

      try {
         try {
            RecordStore.deleteRecordStore(name);
         } catch (RecordStoreException e) {
            ;
         }

         store = RecordStore.openRecordStore(name, true);
         store.addRecord(data, 0, data.length);
      } catch (RecordStoreException e) {
         success = false;
      } finally {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
            ;
         }

      }

      return success;
   }

   /**
    * Stores that do not exist are skipped silently.
    */
   public static void deleteStores(String[] names) {
      for(int i = 0; i < names.length; ++i) {
         try {
            RecordStore.deleteRecordStore(names[i]);
         } catch (RecordStoreException e) {
            ;
         }
      }

   }

   /**
    * Pass -1 to append a new record and get its id back, or an existing id to overwrite that
    * record and get the same id back. Any failure, including a full store, returns
    * Config.recordWriteFailed.
    */
   public static int writeRecord(String name, int recordId, byte[] data) {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(name, true);
         recordId = writeRecordTo(store, recordId, data);
      } catch (Exception e) {
         recordId = Config.recordWriteFailed;
      } finally {
         try {
            // After writeRecordTo has dropped a full store, this close throws because the store is
            // already closed, and that is ignored.
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
            ;
         }

      }

      return recordId;
   }

   /**
    * On success the store is left open, and the caller must close it.
    */
   public static int writeRecordTo(RecordStore store, int recordId, byte[] data) throws RecordStoreException {
      try {
         if (recordId == -1) {
            recordId = store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(recordId, data, 0, data.length);
         }
      } catch (RecordStoreFullException e) {
         // a full store is dropped entirely
         String storeName = store.getName();
         // The name is read before closing because a closed store can no longer report it, and the
         // store must be closed before it can be deleted.
         store.closeRecordStore();
         RecordStore.deleteRecordStore(storeName);
         return Config.recordWriteFailed;
      }

      return recordId;
   }
}
