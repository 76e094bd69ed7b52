/*
 * Checks a remote resource page for a newer plugin version and can download the new jar into the
 * server's update folder, then shut the server down and try to relaunch it. updateNeeded must run
 * first, because it fills version and link through getInfo, and download relies on both.
 * startUpdate runs download on a new thread. compareVersion turns dotted version strings into
 * weighted numbers for comparison. getStartFile searches .bat scripts in the working directory for
 * a line that launches the server jar.
 */
package me.MeldeMex.ChestRegen.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import me.MeldeMex.ChestRegen.ChestRegen;

import org.bukkit.configuration.file.YamlConfiguration;
import org.fusesource.jansi.Ansi;

public class Updater {
    private ChestRegen plugin;
    
    private URL filesFeed;

    public String version;

    private String link;

    /**
     * Read once per instance from bukkit.yml's settings.update-folder and placed under ./plugins/.
     */
    private String updatePath = "./plugins/" + YamlConfiguration.loadConfiguration(new File("bukkit.yml")).getString("settings.update-folder");

    public Updater(ChestRegen plugin, String url) {
        this.plugin = plugin;
        try {
            // A malformed URL leaves filesFeed null; updateNeeded then throws inside its try and
            // returns false.
            this.filesFeed = new URL(url);
        } catch (MalformedURLException e) {
        }
    }

    public boolean updateNeeded(boolean startup) {
        try {         
            // getInfo returns "version|downloadUrl" and is fetched twice here; a null result makes
            // split throw, which the catch turns into false.
            this.version = getInfo(this.filesFeed.toString()).split("\\|")[0];
            this.link = getInfo(this.filesFeed.toString()).split("\\|")[1];
            // compareVersion is true only when the remote version is strictly newer.
            if (!compareVersion(this.plugin.getDescription().getVersion())) {
                return false;
            }
            else {
            	if (startup) {
            		System.out.println(Ansi.ansi().fg(Ansi.Color.RED).bold().toString()+"[ChestRegen] Plugin outdated. New version: "+this.version+ Ansi.ansi().fg(Ansi.Color.WHITE).boldOff().toString());
            	}
            }
            return true;
        } catch (Exception e) {
        	e.printStackTrace();
        	return false;
        }
    }

    @SuppressWarnings("resource")
	private void download() {
        File file = new File(this.updatePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        OutputStream out = null;
        InputStream in = null;
        boolean downloaded = false;
        try {
            URL url = new URL(this.link);
            // getContentLength returns -1 when the server sends no length.
            int fileLength = url.openConnection().getContentLength();
            out = new FileOutputStream(this.updatePath + "/ChestRegen.jar");
            in = new BufferedInputStream(url.openStream());
            byte[] buffer = new byte[1024];

            long numWritten = 0L;
            int numRead = 0;
            while ((numRead = in.read(buffer, 0, 1024)) != -1) {
                out.write(buffer, 0, numRead);
                numWritten += numRead;
                // An unknown length (-1) or 0 gives no percentage.
                if (fileLength > 0) {
                  // Example: for a 51200-byte file, after 5120 bytes percent is 10 and a line is
                  // printed. With 1024-byte reads, a percentage may print over several reads or be
                  // passed over.
                  int percent = (int)(numWritten * 100L / fileLength);
                  if (percent % 10 == 0)
                    System.out.print("\r[ChestRegen] Downloading Update: " + percent + "% of " + fileLength + " bytes downloaded.");
                }
            }
            downloaded = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (downloaded)
                    System.out.println("[ChestRegen] Updated to version " + this.version);
              }
            catch (Exception ioe) {
                ioe.printStackTrace();
            }
            // a failed download leaves no partial jar and the server running
            if (!downloaded) {
              new File(this.updatePath + "/ChestRegen.jar").delete();
              return;
            }
            // shut down and relaunch through the server's startup script, if one is found
            if (getStartFile().equalsIgnoreCase(""))        {
              System.out.println("[ChestRegen] Could not find server startup file... You must start up the server manually");
              this.plugin.getServer().shutdown();
            } else {
              this.plugin.getServer().shutdown();
              try {
                System.out.println("[ChestRegen] Running " + getStartFile());
                String launch = getStartFile();
                // Runs the script through the Windows command shell, the only kind of start file
                // getStartFile looks for.
                Runtime.getRuntime().exec("cmd /c start " + launch);
              }
              catch (IOException e)
              {
                e.printStackTrace();
              }
              // Ends the JVM after shutdown so the newly launched process takes over.
              System.exit(1);
            }
        }
    }

    /**
     * Lets startUpdate run download on its own thread, so the caller is not blocked by the network
     * transfer.
     */
    private class UpdateRunnable implements Runnable {
        @Override
        public void run() {
          Updater.this.download();
        }
    }

    public void startUpdate() {
        Thread thread = new Thread(new UpdateRunnable());
        thread.start();
    }

    private boolean compareVersion(String currentVersion) {
        // Dots become spaces so the version splits into parts; letters are stripped only from the
        // remote version.
        String localVersion = currentVersion.replace(" ", "").replaceAll("\\.", " ");
        String externalVersion = this.version.replace(" ", "").replaceAll("[A-Za-z]", "").replaceAll("\\.", " ");
        String[] externalDigits = externalVersion.split(" ");
        String[] localDigits = localVersion.split(" ");
        // Example: local "1.2.10" gives 1002010000 and remote "1.3" gives 1003000000, so local is
        // smaller and an update is reported.
        if (arrayToInt(localDigits) < arrayToInt(externalDigits)) {
            return true;
        }
        return false;
    }

    // each part weighs a thousand times the next, so parts up to 999 keep their order (1.2.10 < 1.3)
    private long arrayToInt(String[] digits) {
        long result = 0;
        // Parts get weights 1e9, 1e6, 1e3 and 1. The cast truncates each step, so a fifth part,
        // weighted 0.001, affects the total only at 1000 or more. A non-numeric part throws
        // NumberFormatException, which updateNeeded catches.
        double multiplier = 1.0E9D;
        for (int i = 0; i < digits.length; i++) {
            result = (long)(result + Integer.parseInt(digits[i]) * multiplier);
            multiplier /= 1000.0D;
        }

        return result;
    }

    // finds a .bat file in the server directory that launches a spigot or bukkit jar
    private String getStartFile() {
        ArrayList<String> files = new ArrayList<String>();
        // Any name containing ".bat" counts, and files are later opened by bare name, relative to
        // the same working directory.
        for (File f : new File("./").listFiles())
        {
          if (f.getName().contains(".bat")) {
            files.add(f.getName());
          }
        }
        for (String fileName : files) {
          try (FileInputStream fstream = new FileInputStream(fileName))
          {
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null)
            {
              // A line qualifies only if it contains "java", ".jar" and either "spigot" or
              // "bukkit"; the first such line in the first such file wins.
              if ((!strLine.contains("java")) || (!strLine.contains(".jar")) || 
                ((!strLine.contains("spigot")) && (!strLine.contains("bukkit")))) {
                continue;
              }
              return fileName;
            }
            in.close();
          }
          catch (Exception e) {
          }
        }
        return "";
    }
	
	// scrapes the resource page for the latest version and its download id
	public String getInfo(String link) {
		// Scans the page line by line for a version table cell and a download link, stopping once
		// both are seen, and returns "version|downloadUrl", or null on a bad URL or an I/O error.
		URL url = null;
		String htmlData = "";
		try {
	        url = new URL(link);
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	        return null;
	    }
	    try {
	    	boolean versionFound = false;
	    	boolean downloadFound = false;
	    	String latestVersion = "";
	    	String downloadId = "";
            URLConnection conn = url.openConnection();
            conn.addRequestProperty("User-Agent", "ChestRegen");

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) { 
            	if (line.contains("<td class=\"version\">")) {
                htmlData += line + "\n";
                // Keeps only digits and dots, so a line like <td class="version">2.1.3</td> yields
                // "2.1.3".
                latestVersion = line.replaceAll("[^\\.0-9]+", "");
                versionFound = true;
            	}
            	else if (line.contains("<a href=\"resources/chestregen.4921/download?version=")) {
                htmlData += line + "\n";
                downloadFound = true;
                // Keeps all digits on the line and removes the first "4921" from the resource
                // path. For example, href="resources/chestregen.4921/download?version=12345" gives
                // "492112345", then "12345".
                downloadId = line.replaceAll("[^0-9]+", "").replaceFirst("4921", "");
            	}
            	if (versionFound && downloadFound) {
            		break;
            	}
            }
            reader.close();
            // If no link line was found, downloadId is empty and the URL ends at "version=".
            String downloadUrl = "https://www.spigotmc.org/resources/chestregen.4921/download?version=" + downloadId;
            return latestVersion + "|" + downloadUrl;
        } catch (IOException e) {
            e.printStackTrace();
        }
	    return null;
    }
}
