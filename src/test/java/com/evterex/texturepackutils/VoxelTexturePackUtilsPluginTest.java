/*
 * Runs the plug-in through the console Server: start builds a fresh server over a temporary folder
 * and enables the plug-in, then run plays player lines through handle and returns what they
 * printed. All output goes into one shared buffer. run needs a server that start has set. Each
 * start re-enables the plug-in on the same folder, so files written earlier persist. Expected
 * hashes are built here as the MD5 of the salt text followed by the seed.
 */
package com.evterex.texturepackutils;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VoxelTexturePackUtilsPluginTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    private String start(String... lines) throws Exception
    {
        server = new Server(folder.getRoot(), new PrintStream(out, true));
        return run(lines);
    }

    private String run(String... lines) throws Exception
    {
        // Clearing the buffer first makes each call return only what its own lines printed. The
        // PrintStream autoflushes, so every println is already in the buffer when toString is
        // called.
        out.reset();
        for (String line : lines)
        {
            server.handle(line);
        }
        return out.toString();
    }

    private Path data(String name)
    {
        return folder.getRoot().toPath().resolve("plugins/VoxelTexturePackUtils/" + name);
    }

    private static String md5(String text) throws Exception
    {
        // Signum 1 keeps the digest positive, and %032x pads leading zeros, so the result is
        // always 32 lowercase hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
    }

    @Test
    public void enableGeneratesSaltAndKeepsIt() throws Exception
    {
        start();
        String config = new String(Files.readAllBytes(data("config.yml")));
        assertTrue(config.matches("\\{legacy: false, salt: '[1-9]{5}'}\n"));
        // A second start on the same folder must leave config.yml byte-for-byte unchanged, so an
        // existing salt is kept.
        start();
        assertEquals(config, new String(Files.readAllBytes(data("config.yml"))));
    }

    @Test
    public void joinAndWorldChangeSendHash() throws Exception
    {
        String sent = start("alice join 101", "alice world -102");
        String salt = VoxelTexturePackUtilsPlugin.salt;
        assertEquals("alice [VTHASH] " + md5(salt + 101) + "\nalice [VTHASH] " + md5(salt + -102) + "\n", sent);
        // With a fixed salt and legacy on, the next join must also send the seed on SEED before
        // the hash, which is the MD5 of "12345-51".
        Files.write(data("config.yml"), "salt: 12345\nlegacy: true\n".getBytes());
        assertEquals("bob [SEED] -51\nbob [VTHASH] " + md5("12345-51") + "\n", start("bob join -51"));
    }

    @Test
    public void vthashAnswersOpsOnly() throws Exception
    {
        String sent = start("carol join 301 op", "dave join 302", "carol /vthash", "dave /vthash");
        assertTrue(sent, sent.endsWith("carol [chat] VoxelTexturesPlugin: World hash = " + md5(VoxelTexturePackUtilsPlugin.salt + 301) + "\ndave [chat] /vthash\n"));
    }

    @Test
    public void vtreloadAndVtgetServeRegions() throws Exception
    {
        Files.createDirectories(data(""));
        Files.write(data("regions.xml"), "<a>\n</a>".getBytes());
        assertTrue(start("erin join 401 op", "erin send VTGET").endsWith("erin [VTREGN] <a>\n</a>\n\n"));
        Files.delete(data("regions.xml"));
        // With the file gone the reload fails, and VTGET must then print nothing at all.
        assertEquals("erin [chat] VoxelTexturesPlugin: Failed to reload regions.xml\n", run("erin /vtreload", "erin send VTGET"));
        Files.write(data("regions.xml"), "<b/>".getBytes());
        assertTrue(run("erin /vtreload", "erin send VTGET").startsWith("erin [chat] VoxelTexturesPlugin: Reloaded regions.xml successfully\nerin [VTREGN] <b/>\n\n"));
    }
}
