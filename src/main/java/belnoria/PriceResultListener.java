package belnoria;

public interface PriceResultListener {
    public void confirmOrder(int cost, String program);

    public void showError(String message);
}
