package belnoria;

/**
 * Интерфейс метода навигации между формами
 */
public interface Navigator
{
	/**
	 * Указание окна, к которому следует переходить
	 */
    public void navigate(int destination);
}
