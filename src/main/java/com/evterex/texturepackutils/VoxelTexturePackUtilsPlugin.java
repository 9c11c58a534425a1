/*
 * Bukkit plugin that gives each world a salted MD5 hash of its seed and sends it to players
 * through the voxel packet server when they join or change world, also sending the raw seed when
 * legacy mode is on. On enable it reads or creates the salt in the config, registers the listener,
 * loads regions.xml as text and subscribes to "VTGET" requests, answering each with that text as
 * "VTREGN". Salt, legacy flag, hash cache and region text are static fields shared by the plugin,
 * its inner listener and the static GetHash, which relies on the constructor having set md5 first.
 */
package com.evterex.texturepackutils;

import com.evterex.voxelpacket.common.VoxelMessage;
import com.evterex.voxelpacket.common.interfaces.IVoxelMessagePublisher;
import com.evterex.voxelpacket.common.interfaces.IVoxelMessageSubscriber;
import com.evterex.voxelpacket.server.VoxelPacketServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class VoxelTexturePackUtilsPlugin extends JavaPlugin implements IVoxelMessageSubscriber
{
    /**
     * Prepended to the seed's decimal text before hashing, so a different salt gives every world a
     * different hash.
     */
    public static String salt = "";
    public static boolean enableLegacy = true;
    public static boolean sendConfig = true;
    /**
     * Lazily filled cache from seed to 32-character lowercase hex hash; keyed by seed alone and
     * never cleared.
     */
    private static HashMap<Long, String> hashes = new HashMap<Long, String>();
    /**
     * One shared digest; each digest(byte[]) call resets it, so repeated GetHash calls do not mix
     * inputs.
     */
    private static MessageDigest md5;
    private static String regions = "";
    
    public VoxelTexturePackUtilsPlugin()
    {
        try
        {
            md5 = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e) {}
    }
    
    /**
     * With salt "37591" and seed -7 the hashed text is "37591-7" in UTF-8; the result is cached,
     * so later calls for that seed skip hashing.
     */
    public static String GetHash(final long seed) throws UnsupportedEncodingException
    {
        if (!VoxelTexturePackUtilsPlugin.hashes.containsKey(seed))
        {
            String seedAsString = VoxelTexturePackUtilsPlugin.salt + seed;
            byte[] seedBytes = seedAsString.getBytes("UTF-8");
            byte[] hashed = VoxelTexturePackUtilsPlugin.md5.digest(seedBytes);
            // Signum 1 reads the digest as a positive number, so the hex text never gets a minus
            // sign; toString drops leading zeros, hence the padding below.
            BigInteger bigInt = new BigInteger(1, hashed);
            String md5Hash = bigInt.toString(16);
            // left-pad with zeros to the full 32 hex digits
            while (md5Hash.length() < 32)
            {
                md5Hash = "0" + md5Hash;
            }
            VoxelTexturePackUtilsPlugin.hashes.put(seed, md5Hash);
        }
        return VoxelTexturePackUtilsPlugin.hashes.get(seed);
    }
    
    public void onEnable()
    {
        super.onEnable();
        FileConfiguration config = getConfig();
        config.addDefault("legacy", false);
        config.addDefault("salt", "");
        salt = config.getString("salt", "");
        enableLegacy = config.getBoolean("legacy", false);
        // An empty salt means none was configured, so a new one is made and written back below,
        // keeping hashes the same across restarts.
        if (VoxelTexturePackUtilsPlugin.salt.equals(""))
        {
            VoxelTexturePackUtilsPlugin.salt = GenerateSalt();
        }
        config.set("salt", VoxelTexturePackUtilsPlugin.salt);
        config.set("legacy", enableLegacy);
        saveConfig();
        VoxelTexturePackUtilsPluginEventListener listener = new VoxelTexturePackUtilsPluginEventListener();
        getServer().getPluginManager().registerEvents(listener, this);
        LoadXml();
        // Subscribing after LoadXml means the first request already sees the loaded region text.
        VoxelPacketServer.GetInstance().Subscribe(this, new String[] { "VTGET" });
    }
    
    /**
     * Only operators get a reply. For vthash the sender is cast to Player; if that or hashing
     * throws, the catch ignores it and the method goes on to return false.
     */
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args)
    {
        if (sender.isOp())
        {
            if (command.getName().equalsIgnoreCase("vthash"))
            {
                try
                {
                    sender.sendMessage(String.format("VoxelTexturesPlugin: World hash = %s", GetHash(((Player)sender).getWorld().getSeed())));
                    return true;
                }
                catch (Exception e) {}
            }
            if (command.getName().equalsIgnoreCase("vtreload"))
            {
                if (LoadXml())
                {
                    sender.sendMessage("VoxelTexturesPlugin: Reloaded regions.xml successfully");
                }
                else
                {
                    sender.sendMessage("VoxelTexturesPlugin: Failed to reload regions.xml");
                }
                return true;
            }
        }
        return false;
    }
    
    public void ReceiveMessage(final IVoxelMessagePublisher publisher, final VoxelMessage message)
    {
        // Requests get no reply while the region text is empty, as after a missing or unreadable
        // file.
        if (message.HasShortCode("VTGET") && VoxelTexturePackUtilsPlugin.regions.length() > 0)
        {
            try
            {
                VoxelPacketServer.GetInstance().SendMessageTo(message.sender, "VTREGN", VoxelTexturePackUtilsPlugin.regions, null);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    
    public void ReceiveMessageClassCastFailure(final IVoxelMessagePublisher publisher, final VoxelMessage message, final ClassCastException ex) {}
    
    /**
     * Reads the whole file line by line and rejoins it with '\n', so CRLF endings become LF and a
     * final newline is always added. Returns true only when the file exists and was read;
     * otherwise the region text is cleared.
     */
    private boolean LoadXml()
    {
        final File xmlFile = new File(getDataFolder(), "regions.xml");
        if (xmlFile.exists())
        {
            try (BufferedReader reader = new BufferedReader(new FileReader(xmlFile)))
            {
                StringBuffer buffer = new StringBuffer();
                String xmlLine;
                while ((xmlLine = reader.readLine()) != null)
                {
                    buffer.append(xmlLine);
                    buffer.append('\n');
                }
                VoxelTexturePackUtilsPlugin.regions = buffer.toString();
                return true;
            }
            catch (Exception ex)
            {
                VoxelTexturePackUtilsPlugin.regions = "";
                return false;
            }
        }
        VoxelTexturePackUtilsPlugin.regions = "";
        return false;
    }
    
    /**
     * Five digits, each from 1 to 9 because nextInt(9) gives 0 to 8 and one is added, so the salt
     * is never empty and never has a zero digit.
     */
    private static String GenerateSalt()
    {
        SecureRandom r = new SecureRandom();
        String salt = "";
        for (int i = 0; i < 5; ++i)
        {
            salt += String.valueOf(r.nextInt(9) + 1);
        }
        return salt;
    }
    
    /**
     * Both handlers send the same messages to the affected player: the raw seed as "SEED" first in
     * legacy mode, then the hash as "VTHASH". Failures are printed and not rethrown, so the event
     * goes on.
     */
    private class VoxelTexturePackUtilsPluginEventListener implements Listener
    {
        @EventHandler(priority = EventPriority.HIGHEST)
        public void onPlayerChangedWorld(final PlayerChangedWorldEvent event)
        {
            Player player = event.getPlayer();
            try
            {
                if (VoxelTexturePackUtilsPlugin.enableLegacy)
                {
                    VoxelPacketServer.GetInstance().SendMessageTo(player, "SEED", player.getWorld().getSeed(), null);
                }
                VoxelPacketServer.GetInstance().SendMessageTo(player, "VTHASH", GetHash(player.getWorld().getSeed()), null);
                
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        
        @EventHandler(priority = EventPriority.HIGHEST)
        public void onPlayerJoin(final PlayerJoinEvent event)
        {
            Player player = event.getPlayer();
            try
            {
                if (VoxelTexturePackUtilsPlugin.enableLegacy)
                {
                    VoxelPacketServer.GetInstance().SendMessageTo(player, "SEED", player.getWorld().getSeed(), null);
                }
                VoxelPacketServer.GetInstance().SendMessageTo(player, "VTHASH", GetHash(player.getWorld().getSeed()), null);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
