package com.torrazo.embeddedsw.bsp.editor.tools.linker.region;

import com.torrazo.embeddedsw.bsp.generator.linker_x.IMemoryDevice;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryRegion;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Bar showing how the memory regions use a memory device, from offset 0 to the device span: free memory in
 * magenta, used memory in blue, regions overlapping another region or running past the device in red, and the
 * region selected in the memory regions table in cyan.
 * <p>
 * Built without a device it is the table cell renderer of the usage map column, whose cell values are usage panels.
 */
public class MemoryRegionUsagePanel extends JPanel implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    private final MemoryRegionsPanel owner;
    private final IMemoryDevice device;
    private final List<MemoryRegion> regions = new ArrayList<MemoryRegion>();
    /** free gaps as {offset, length} pairs, computed by fillVoids() */
    private final List<long[]> voids = new ArrayList<long[]>();

    public MemoryRegionUsagePanel(MemoryRegionsPanel owner, IMemoryDevice device) {
        this.owner = owner;
        this.device = device;
        setPreferredSize(new Dimension(200, 16));
    }

    public void addRegion(MemoryRegion region) {
        regions.add(region);
        Collections.sort(regions, (a, b) -> Long.compare(a.getOffset(), b.getOffset()));
    }

    /**
     * Compute the free gaps between the regions, up to the device span.
     */
    public void fillVoids() {
        voids.clear();
        if (device == null) {
            return;
        }
        long lastEnd = 0;
        for (MemoryRegion region : regions) {
            if (region.getOffset() > lastEnd) {
                voids.add(new long[] {lastEnd, region.getOffset() - lastEnd});
            }
            lastEnd = Math.max(lastEnd, region.getOffset() + region.getLength());
        }
        if (device.getSpan() > lastEnd) {
            voids.add(new long[] {lastEnd, device.getSpan() - lastEnd});
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        if (value instanceof MemoryRegionUsagePanel) {
            return (MemoryRegionUsagePanel) value;
        }
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (device == null || device.getSpan() <= 0) {
            return;
        }
        int height = getHeight();
        for (long[] gap : voids) {
            g.setColor(Color.MAGENTA);
            fillSpan(g, gap[0], gap[1], height);
        }
        Object selected = owner.getSelectedRegionName();
        for (MemoryRegion region : regions) {
            if (isError(region)) {
                g.setColor(Color.RED);
            } else if (region.getName().equals(selected)) {
                g.setColor(Color.CYAN);
            } else {
                g.setColor(Color.BLUE);
            }
            fillSpan(g, region.getOffset(), region.getLength(), height);
        }
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, getWidth() - 1, height - 1);
    }

    private boolean isError(MemoryRegion region) {
        if (region.getOffset() + region.getLength() > device.getSpan()) {
            return true;
        }
        for (MemoryRegion other : regions) {
            if (region.overlaps(other)) {
                return true;
            }
        }
        return false;
    }

    private void fillSpan(Graphics g, long offset, long length, int height) {
        long span = device.getSpan();
        int width = getWidth();
        int x = (int) (Math.min(offset, span) * width / span);
        int end = (int) (Math.min(offset + length, span) * width / span);
        g.fillRect(x, 0, Math.max(end - x, 1), height);
    }
}
