package belnoria;

// класс Order хранит данные заказа из списка заказов

public final class Order {

     public String zone = "";   // номер заказа
     public String from = "";
     public String to = "";
     public String price = "";
     public String state = "";

     public Order(String zone, String from, String to, String price, String state){

         this.zone  = zone;
         this.from  = from;
         this.to    = to;
         this.price = price;
         this.state = state;
     }

 }
