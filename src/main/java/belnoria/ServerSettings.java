/*
 * Holds one server profile for the program: display title, host, phone prefix and length limit,
 * login, password and a record id. Screens read it through the getters, for example to put the
 * host into a request URL and to send the encoded login and password as parameters. Setters store
 * values as given, with no checks.
 */
package belnoria;

/**
 *  Описание настроек сервера
 */
public final class ServerSettings
{
	// Приватные поля
    private String serverId;
    private String title;
    private String host;
    private String phonePrefix;
    private int phoneMaxLength;
    private String login;
    private String password;
    private int recordId;
 
    /**
     * Конструктор
     */
    public ServerSettings() 
    {
        serverId = "";
        title = "";
        host = "";
        phonePrefix = "";
        phoneMaxLength = 0;
        login = "";
        password = "";
        // A default instance gets record id -1 instead of 0, so it stays apart from any
        // non-negative id given to the full constructor.
        recordId = -1;
    }
    
    /**
     * Конструктор
     */
    public ServerSettings(String sid, String t, String h, String p, int pt, String l, String pass, int id) 
    {
        // Arguments are stored as passed, in this order: server id, title, host, phone prefix, max
        // phone length, login, password, record id. A null here is kept and handed back by the
        // getter.
        serverId = sid;
        title = t;
        host = h;
        phonePrefix = p;
        phoneMaxLength = pt;
        login = l;
        password = pass;
        recordId = id;
    }

    /**
     * Геттер
     */
    public final String getServerId()
    {
        return serverId;
    }
    
    /**
     * Геттер
     */
    public final String getTitle()
    {
        return title;
    }

    /**
     * Геттер
     */
    public final String getHost()
    {
        return host;
    }

    /**
     * Геттер
     */
    public final String getPhonePrefix()
    {
        return phonePrefix;
    }

    /**
     * Геттер
     */
    public final int getPhoneMaxLength()
    {
        return phoneMaxLength;
    }
    
    /**
     * Геттер
     */
    public final String getLogin()
    {
    	return login;
    }

    /**
     * Геттер
     */
    public final String getPassword()
    {
    	return password;
    }

    /**
     * Геттер
     */
    public final int getRecordId()
    {
    	return recordId;
    }

    /**
     * Сеттер
     */
    public final void setServerId(String serverId)
    {
        this.serverId = serverId;
    }

    /**
     * Сеттер
     */
    public final void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Сеттер
     */
    public final void setHost(String host)
    {
        this.host = host;
    }

    /**
     * Сеттер
     */
    public final void setPhonePrefix(String phonePrefix)
    {
       // No validation; an empty or null prefix is kept as is.
       this.phonePrefix = phonePrefix;
    }

    /**
     * Сеттер
     */
    public final void setPhoneMaxLength(int phoneMaxLength)
    {
    	this.phoneMaxLength = phoneMaxLength;
    }
    
    /**
     * Сеттер
     */
    public final void setLogin(String login)
    {
    	this.login = login;
    }

    /**
     * Сеттер
     */
    public final void setPassword(String password)
    {
    	this.password = password;
    }

    /**
     * Сеттер
     */
    public final void setRecordId(int recordId)
    {
    	this.recordId = recordId;
    }

}
