package com.torrazo.embeddedsw.utilities.bean;

/**
 * 
 * Interface that is implemented by IO models that save/load from PersistModels.
 * (I.e. a configuration model, or model whose contents are defined by configuration options).
 *  
 */
public interface IPersistModel {
   /**
    * Load all data for this model from a PersistModels bean
    * @param model
    */
   public void loadMap(PersistModels model);

   /**
    * Save all data from this model to a PersistModels bean 
    * @param model
    */
   public void saveMap(PersistModels model);
   
   /**
    * Reset this model to the default (empty) state
    */
   public void reset();
}
