package belnoria;

// класс OrderItem хранит данные позиции заказа

public final class OrderItem {

     public int kind = 0;    // тип позиции
     public int count = 0;
     public String from = "";
     public String to = "";
     public String label  = "";
     public String value  = "";
     public String comment = "";

     public OrderItem(int kind, int count, String from, String to, String label, String value, String comment){

         this.kind  = kind;
         this.count = count;
         this.from  = from;
         this.to = to;
         this.label = label;
         this.value = value;
         this.comment = comment;
     }

 }
