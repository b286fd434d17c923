package com.torrazo.embeddedsw.utilities.bean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * The bean the IO models save to and load from (see {@link IPersistModel}): named values plus
 * the list of file models. It is saved with java.beans.XMLEncoder, so both properties have a
 * getter and a setter.
 *  
 */
public class PersistModels {
   private Map<String, Object> map = new HashMap<String, Object>();
   private List<Object> filesModels = new ArrayList<Object>();

   public PersistModels() {
   }

   public Map<String, Object> getMap() {
      return map;
   }

   public void setMap(Map<String, Object> map) {
      this.map = map;
   }

   public List<Object> getFilesModels() {
      return filesModels;
   }

   public void setFilesModels(List<Object> filesModels) {
      this.filesModels = filesModels;
   }

   /**
    * Store a named value
    * @param key
    * @param value
    */
   public void put(String key, Object value) {
      map.put(key, value);
   }

   /**
    * Append file models to the saved list
    * @param models
    */
   public void addFilesModels(Collection<?> models) {
      filesModels.addAll(models);
   }

   /**
    * Remove all values and file models
    */
   public void clear() {
      map.clear();
      filesModels.clear();
   }
}
