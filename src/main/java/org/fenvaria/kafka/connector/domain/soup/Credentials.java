package org.fenvaria.kafka.connector.domain.soup;

/**
 * The user name and password sent in a login request. SoupConnection checks their lengths before
 * sending them.
 */
public class Credentials {

    private final String userName;
    private final String password;

    public Credentials(String userName, String password)
    {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getPassword()
    {
        return password;
    }

}
