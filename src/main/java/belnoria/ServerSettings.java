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
    private String path;
    private int port;
    private String login;
    private String password;
    private int selectedId;
 
    /**
     * Конструктор
     */
    public ServerSettings() 
    {
        serverId = "";
        title = "";
        host = "";
        path = "";
        port = 0;
        login = "";
        password = "";
        selectedId = -1;
    }
    
    /**
     * Конструктор
     */
    public ServerSettings(String sid, String t, String h, String p, int pt, String l, String pass, int id) 
    {
        serverId = sid;
        title = t;
        host = h;
        path = p;
        port = pt;
        login = l;
        password = pass;
        selectedId = id;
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
    public final String getPath()
    {
        return path;
    }

    /**
     * Геттер
     */
    public final int getPort()
    {
        return port;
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
    public final int getSelectedId()
    {
    	return selectedId;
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
    public final void setPath(String path)
    {
       this.path = path;
    }

    /**
     * Сеттер
     */
    public final void setPort(int port)
    {
    	this.port = port;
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
    public final void setSelectedId(int selectedId)
    {
    	this.selectedId = selectedId;
    }

}
