package com.torrazo.embeddedsw.flash.model.internal.utils;

import com.torrazo.systemconsole.core.ISystemNode;
import com.torrazo.systemconsole.core.services.IByteStreamChannelFactory;
import com.torrazo.systemconsole.core.services.IByteStreamService;

/**
 * IByteStreamService over the IByteStreamChannelFactory of a node, for jtag
 * uarts that only offer the older byte stream interface.
 */
public class LegacyByteStreamService implements IByteStreamService {
   private final ISystemNode node;
   private boolean open;

   /**
    * @param node
    *           the node carrying the IByteStreamChannelFactory
    */
   public LegacyByteStreamService(ISystemNode node) {
      this.node = node;
   }

   @Override
   public synchronized boolean isOpen() {
      return open;
   }

   /**
    * Opens the service; fails if the node offers no byte stream.
    */
   @Override
   public synchronized void open() throws Exception {
      if (node.getInterface(IByteStreamChannelFactory.class) == null) {
         throw new Exception("No byte stream found on " + node.getName());
      }
      open = true;
   }

   @Override
   public synchronized void close() {
      open = false;
   }

   @Override
   public ISystemNode getNode() {
      return node;
   }
}
