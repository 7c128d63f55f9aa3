/*
 * Stores the city list and the active city in two private record stores and reads them back. Each
 * city is a ServerSettings object kept as one record holding a writeUTF string, made by
 * ServerReplyHandler.formatSettings and parsed back by ServerReplyHandler.parseSettings. The
 * record id of each stored city is copied into the object, which is how saveCity later overwrites
 * that record in place. The active city is a separate store with one record, the name prefixed by
 * "c_". Every method opens its store, works, and closes it in a finally block, and every exception
 * is swallowed, so a failed load simply returns an empty result.
 */
package belnoria;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The instance fields and constructors stand apart from the static methods, which work on
 * ServerSettings objects and never on CityStorage instances.
 */
public class CityStorage {
    public int id = 0;
    public int code = 0;
    public String name;
    
    /**
     * The two-argument form leaves code at 0.
     */
    public CityStorage(int id, String name) {
        this.id = id;
        this.name = name;
        this.code = 0;
    }
    
    public CityStorage(int id, int code, String name) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    public CityStorage() {
    }
    
    // city list
    
    public static Hashtable loadCities() {
        // This table is always returned, so a missing store, an empty store or any failure yields
        // an empty table rather than null.
        Hashtable cities = new Hashtable(10);
        
        try {
            // createIfNecessary is false, so if cities were never saved the open throws, the outer
            // catch swallows it, and the empty table is returned.
            RecordStore recordStore = RecordStore.openRecordStore("rto0citylist", false, RecordStore.AUTHMODE_PRIVATE, false);
            try {
                if (recordStore.getNumRecords() > 0) {
                    // A null filter and comparator enumerate every record in no guaranteed order;
                    // false means the enumeration is not kept updated.
                    RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
                    int recId;
                    if (recordEnum.numRecords() > 0) {
                        while (recordEnum.hasNextElement()) {
                            recId = recordEnum.nextRecordId();
                            byte[] rec = recordStore.getRecord(recId);
                            if (rec.length > 0) {
                                try {
                                    ByteArrayInputStream stream = new ByteArrayInputStream(rec);
                                    DataInputStream dataInputStream = new DataInputStream(stream);
                                    String str = dataInputStream.readUTF();
                                    ServerSettings item = ServerReplyHandler.parseSettings(str);
                                    // The record id is kept on the item so that saveCity can
                                    // overwrite this record instead of adding a duplicate.
                                    item.setRecordId(recId);
                                    // Keyed by server id, so if two records parse to the same id,
                                    // the one enumerated later replaces the earlier one.
                                    cities.put(item.getServerId(), item);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            } finally {
                recordStore.closeRecordStore();
            }
        } catch (Exception ex) {
        }

        return cities;
    }
    
    public static void saveCities(Hashtable cities) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("rto0citylist", true, RecordStore.AUTHMODE_PRIVATE, true);
            try {
                if (recordStore.getNumRecords() > 0) {
                    // Every existing record is deleted first, so afterwards the store holds
                    // exactly the cities in the table; the enumeration is not kept updated, so
                    // deleting while iterating does not disturb it.
                    RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
                    int recId;
                    if (recordEnum.numRecords() > 0) {
                        while (recordEnum.hasNextElement()) {
                            recId = recordEnum.nextRecordId();
                            recordStore.deleteRecord(recId);
                        }
                    }
                }
                
                ServerSettings item;
                String str;
                byte[] rec;
                
                Enumeration citiesEnum = cities.elements();
                while (citiesEnum.hasMoreElements()) {
                    item = (ServerSettings)citiesEnum.nextElement();
                    str = ServerReplyHandler.formatSettings(item);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(stream);
                    dataOutputStream.writeUTF(str);
                    rec = stream.toByteArray();
                    int recId = recordStore.addRecord(rec, 0, rec.length);
                    // The new record ids replace any ids from an earlier load, since those records
                    // no longer exist.
                    item.setRecordId(recId);
                }
            } catch (Exception ex) {
            } finally {
                recordStore.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }
    
    public static void saveCity(ServerSettings city) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("rto0citylist", true, RecordStore.AUTHMODE_PRIVATE, true);
            try {
                String str;
                byte[] rec;
                
                str = ServerReplyHandler.formatSettings(city);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(stream);
                dataOutputStream.writeUTF(str);
                rec = stream.toByteArray();

                // A negative record id marks a city that has never been stored, so it gets a new
                // record; otherwise its existing record is overwritten and keeps its id.
                if (city.getRecordId() < 0) {
                    int recId = recordStore.addRecord(rec, 0, rec.length);
                    city.setRecordId(recId);
                } else {
                    recordStore.setRecord(city.getRecordId(), rec, 0, rec.length);
                }
            } catch (Exception ex) {
            } finally {
                recordStore.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }
    
    // active city

    public static String loadActiveCity() {
        // Stays empty when the store is missing, has no records, or no record carries the "c_"
        // prefix.
        String city = "";
        
        try {
            RecordStore recordStore = RecordStore.openRecordStore("rto0activecity", false, RecordStore.AUTHMODE_PRIVATE, false);
            try {
                if (recordStore.getNumRecords() > 0) {
                    RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
                    int recId;
                    if (recordEnum.numRecords() > 0) {
                        while (recordEnum.hasNextElement()) {
                            recId = recordEnum.nextRecordId();
                            byte[] rec = recordStore.getRecord(recId);
                            if (rec.length > 0) {
                                // Decoded with the default charset, the same one getBytes uses in
                                // saveActiveCity.
                                String str = new String(rec);
                                // A record shorter than two chars makes substring throw; the inner
                                // catch then ends the scan and returns whatever was found so far.
                                if (str.substring(0, 2).equals("c_")) {
                                    // Each matching record overwrites the result, so the last one
                                    // enumerated wins; saveActiveCity keeps only one record
                                    // anyway.
                                    city = str.substring(2);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            } finally {
                recordStore.closeRecordStore();
            }
        } catch (Exception ex) {
        }

        return city;
    }
    
    public static void saveActiveCity(String city) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("rto0activecity", true, RecordStore.AUTHMODE_PRIVATE, true);
            try {
                // cleanup
                if (recordStore.getNumRecords() > 0) {
                    RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, false);
                    int recId;
                    if (recordEnum.numRecords() > 0) {
                        while (recordEnum.hasNextElement()) {
                            recId = recordEnum.nextRecordId();
                            recordStore.deleteRecord(recId);
                        }
                    }
                }
                // set new
                String str = "c_" + city;
                // For a city "X" the stored bytes are those of "c_X", the prefix that
                // loadActiveCity checks for and strips.
                byte[] rec = str.getBytes();
                recordStore.addRecord(rec, 0, rec.length);
            } catch (Exception ex) {
            } finally {
                recordStore.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }
}
