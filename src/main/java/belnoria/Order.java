package belnoria;

// класс Order хранит данные заказа из списка заказов

public final class Order {

     /**
      * Every field is a String, price included. number is also sent as the z parameter when the
      * order is cancelled.
      */
     public String number = "";   // номер заказа
     public String from = "";
     public String to = "";
     public String price = "";
     public String state = "";

     public Order(String number, String from, String to, String price, String state){

         this.number  = number;
         this.from  = from;
         this.to    = to;
         this.price = price;
         this.state = state;
     }

 }
