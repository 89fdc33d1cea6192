/*
 * Encrypts a string with StringCryptography and stores the result in an Ant project property, with
 * Ant filling both fields from task attributes before calling execute.
 */
package oracle.oer.crypto.ant;

import com.renrevik.crypto.StringCryptography;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class StringEncrypterTask extends Task {
    
    private String mInputString = null;
    private String mOutputPropertyName = null;
    private StringCryptography mStringCryptography = null;

    public StringEncrypterTask() {
        mStringCryptography = new StringCryptography();
    }

    @Override
    public void execute() throws BuildException
    {
        try {
            String lEncryptedString = mStringCryptography.encrypt(mInputString);
            // setProperty writes the value even if the property already exists.
            getProject().setProperty(mOutputPropertyName, lEncryptedString);
        }
        catch(StringCryptography.CryptographyException e) {
            // Any encryption failure becomes a BuildException, which stops the build with this
            // message.
            throw new BuildException("unable to encrypt string");
        }
    }
    
    public void setInputString(String pInputString)
    {
        mInputString = pInputString;
    }
    
    public void setOutputPropertyName(String pOutputPropertyName)
    {
        mOutputPropertyName = pOutputPropertyName;
    }
    
}
