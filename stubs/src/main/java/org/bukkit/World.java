// Stand-in for the game server's API: a world of blocks in chunks of 16x16 columns. A chunk exists once a
// block is set in it, and each region (32x32 chunks) holding one has its file <world>/region/r.X.Z.mca,
// which keeps the region's chunks from a stop of the server to its next start.
package org.bukkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

/**
 * Region files here hold a Java-serialized map of chunks, not the game's region format, so a real
 * world folder cannot be read.
 */
public class World {
    private final String name;
    private final File folder;
    private final Map<Long, Chunk> chunks = new LinkedHashMap<Long, Chunk>();

    /** The world, with the chunks its region files hold. */
    @SuppressWarnings("unchecked")
    public World(String name, File folder) {
        this.name = name;
        this.folder = folder;
        File[] regions = new File(folder, "region").listFiles();
        for (File f : regions == null ? new File[0] : regions) {
            if (f.length() > 0) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
                    chunks.putAll((Map<Long, Chunk>) in.readObject());
                } catch (IOException | ClassNotFoundException e) {
                    throw new IllegalStateException("cannot read " + f, e);
                }
            }
        }
        for (Chunk c : chunks.values()) {
            c.world = this;
        }
    }

    /** Writes each region's chunks into its file. */
    public void save() {
        Map<File, Map<Long, Chunk>> regions = new LinkedHashMap<File, Map<Long, Chunk>>();
        for (Map.Entry<Long, Chunk> e : chunks.entrySet()) {
            File f = region((int) (e.getKey() >> 32), (int) (long) e.getKey());
            if (!regions.containsKey(f)) {
                regions.put(f, new LinkedHashMap<Long, Chunk>());
            }
            regions.get(f).put(e.getKey(), e.getValue());
        }
        for (Map.Entry<File, Map<Long, Chunk>> r : regions.entrySet()) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(r.getKey()))) {
                out.writeObject(r.getValue());
            } catch (IOException e) {
                throw new IllegalStateException("cannot write " + r.getKey(), e);
            }
        }
    }

    private File region(int x, int z) {
        return new File(folder, "region/r." + (x >> 5) + "." + (z >> 5) + ".mca");
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Block getBlockAt(Location l) {
        return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ());
    }

    /** The chunk, made (and its region file written) when it does not exist yet. */
    public Chunk getChunkAt(int x, int z) {
        // A missing chunk is made empty and its region file is written at once, where Bukkit would
        // generate terrain.
        Chunk c = chunkIfPresent(x, z);
        if (c == null) {
            c = new Chunk(this, x, z);
            chunks.put(key(x, z), c);
            File region = region(x, z);
            region.getParentFile().mkdirs();
            try {
                region.createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException("cannot write " + region, e);
            }
        }
        return c;
    }

    /** Loads a chunk; without generate only one that exists. */
    public boolean loadChunk(int x, int z, boolean generate) {
        if (!generate && chunkIfPresent(x, z) == null) {
            return false;
        }
        return getChunkAt(x, z).load();
    }

    public boolean unloadChunk(int x, int z) {
        Chunk c = chunkIfPresent(x, z);
        if (c == null || !c.isLoaded()) {
            return false;
        }
        // Unloading only sets a flag; the chunk's blocks stay in memory and are not saved.
        c.unload();
        return true;
    }

    public Chunk[] getLoadedChunks() {
        List<Chunk> loaded = new ArrayList<Chunk>();
        for (Chunk c : chunks.values()) {
            if (c.isLoaded()) {
                loaded.add(c);
            }
        }
        return loaded.toArray(new Chunk[0]);
    }

    public Chunk chunkIfPresent(int x, int z) {
        return chunks.get(key(x, z));
    }

    private static long key(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }
}
