/*
 * Holds one route point of an order; ServerClient.sendOrder reads kind to decide which of the
 * other fields go into the request.
 */
package belnoria;

// класс OrderItem хранит данные позиции заказа

public final class OrderItem {

     /**
      * Kind 0 sends only objectId, kind 1 adds house, building and entrance, kinds 2 and 3 send
      * objectId with p set to 0.
      */
     public int kind = 0;    // тип позиции
     public int objectId = 0;
     public String name = "";
     public String house = "";
     public String building  = "";
     public String entrance  = "";
     public String entranceName = "";

     public OrderItem(int kind, int objectId, String name, String house, String building, String entrance, String entranceName){

         this.kind  = kind;
         this.objectId = objectId;
         this.name  = name;
         this.house = house;
         this.building = building;
         this.entrance = entrance;
         this.entranceName = entranceName;
     }

 }
