/*
 * Swing panel that draws a vertical memory map: one band per device, taller for larger byte spans
 * and labelled with its slave descriptor. Callers add devices through addDevice, which recomputes
 * the address range and label width and re-sorts the list, then call fillVoids, which inserts gray
 * placeholder devices for address gaps and computes one rectangle per device. paintComponent walks
 * devices and rectList in step, so fillVoids must follow the last addDevice, and setCpuMasterGroup
 * must be called before the first paint.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.linker.memorymap;

import com.torrazo.embeddedsw.bsp.generator.linker_x.IDerivedMemoryDevice;
import com.torrazo.embeddedsw.bsp.generator.linker_x.IMemoryDevice;
import com.torrazo.embeddedsw.bsp.generator.linker_x.MemoryDevice;
import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcMasterGroup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;

public class MemoryMapPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Devices to draw, gap fillers included; re-sorted after each add and indexed in step with
     * rectList.
     */
    private final List<IMemoryDevice> devices;
    /**
     * Lowest base address over devices; maxAddress holds the highest inclusive last-byte address.
     */
    private long minAddress;
    private long maxAddress;
    /**
     * maxAddress minus minAddress; the divisor for both band heights and band positions in
     * calculateRects.
     */
    private long totalByteSpan;
    /**
     * Widest non-gap label in pixels, never below 100; used as the preferred width.
     */
    private int maxTextWidth;
    /**
     * When true, calculateRects flips the bands so the lowest address is drawn at the bottom
     * instead of the top.
     */
    private final Boolean reverseOrder;
    private int preferredHeight;
    /**
     * One rectangle per device in the same order as devices; painting uses only y and height.
     */
    private final List<Rectangle> rectList = new ArrayList<Rectangle>();
    private SopcMasterGroup cpuMasterGroup;

    private final Font font;

    /**
     * Slave descriptor prefix of placeholder gap devices, which are painted gray and left
     * unlabelled.
     */
    private final String VOID_REGION_PREFIX = "__empty";
    private final int TEXT_OFFSET = 5;

    /**
     * Every band gets this many pixels plus its share of the extra height.
     */
    private final int MIN_DEVICE_PIX_HEIGHT = 15;

    public MemoryMapPanel(Boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
        this.devices = new LinkedList<IMemoryDevice>();
        minAddress = Long.MAX_VALUE;
        maxAddress = Long.MIN_VALUE;
        totalByteSpan = 0;
        font = new Font("Monospaced", Font.PLAIN, 12);
    }

    /**
     * Fills and outlines each band across the full panel width, then writes the device label
     * inside it.
     */
    public void paintComponent(Graphics g) {

        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D)g;
        g2d.setFont(font);

        Dimension sizePixels = getSize();

        FontMetrics fontMetrics = g.getFontMetrics();
        int textHeight = fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent();
        int cnt = 0;
        Color defaultDeviceColor = new Color(220,255,255);
        for (IMemoryDevice memoryDevice : devices) {
            // The rectangle is taken before any skip below, so the index stays aligned with
            // devices.
            Rectangle rect = rectList.get(cnt++);

            SopcConnectedDevice connectedDevice = null;
            if (cpuMasterGroup.isDeviceBySlaveDesc(memoryDevice.getSlaveDesc())) {
                connectedDevice = cpuMasterGroup.getDeviceBySlaveDesc(memoryDevice.getSlaveDesc(),"");
            }
            // A device the CPU master group does not report is still drawn if it is a gap filler,
            // user defined or derived; any other such device is skipped.
            if (connectedDevice == null) {  // The device is not in sopc connected with cpu
                if (!memoryDevice.getSlaveDesc().startsWith(VOID_REGION_PREFIX) &&
                        !memoryDevice.isUserDefinedDevice() &&
                        !(memoryDevice instanceof IDerivedMemoryDevice)) {
                    continue;  // ignore
                }
            }

            if (memoryDevice.getSlaveDesc().startsWith(VOID_REGION_PREFIX)) {
                g.setColor(Color.LIGHT_GRAY);
            }
            else {
                g.setColor(defaultDeviceColor);
            }
            g2d.fillRect(0,rect.y,sizePixels.width,rect.height);

            g.setColor(Color.DARK_GRAY);
            g2d.drawRect(0, rect.y, sizePixels.width, rect.height);

            if (!memoryDevice.getSlaveDesc().startsWith(VOID_REGION_PREFIX)) {
                String text = String.format("%s", memoryDevice.getSlaveDesc());
                g2d.setColor(Color.BLACK);
                // The baseline sits half the text height below the band center, less 2 px; for y
                // 100, height 40 and text height 16 it lands at 126.
                g2d.drawString(text,
                        TEXT_OFFSET,
                        rect.y + (rect.height / 2) + (textHeight / 2) - 2);
            }
        }
    }

    /**
     * Appends the device, rescans every device for the address range, measures labels when a
     * Graphics is available, then sorts.
     */
    public void addDevice(MemoryDevice device) {
        // The range is reset and rebuilt from all devices, not only the new one.
        minAddress = Integer.MAX_VALUE;
        maxAddress = Integer.MIN_VALUE;

        devices.add(device);
        for (IMemoryDevice d: devices) {
            long deviceBaseAddr = d.getBaseAddr();
            long deviceSize = d.getSpan();

            if (deviceBaseAddr < minAddress) {
                minAddress = deviceBaseAddr;
            }
            // The last byte is inclusive: base 0x2000 with span 0x800 ends at 0x27FF; with another
            // device at 0x1000, totalByteSpan becomes 0x17FF.
            long deviceMaxAddr = deviceBaseAddr+deviceSize-1;
            if (deviceMaxAddr > maxAddress) {
                maxAddress = deviceMaxAddr;
            }
        }
        totalByteSpan = maxAddress - minAddress;

        maxTextWidth = 100;
        // getGraphics returns null until the panel is displayable; then the width stays 100 and no
        // preferred size is set here.
        if (getGraphics() != null) {
            getGraphics().setFont(font);
            FontMetrics fontMetrics = getGraphics( ).getFontMetrics( );
            for (IMemoryDevice d : devices) {
                String text = String.format("%s",d.getSlaveDesc());
                if (!d.getSlaveDesc().startsWith(VOID_REGION_PREFIX)) {
                    int textWidth = fontMetrics.stringWidth(text);
                    maxTextWidth = (textWidth > maxTextWidth) ? textWidth : maxTextWidth;
                }
            }

            setPreferredSize(new Dimension(maxTextWidth,preferredHeight));
        }
        // The order set here is what fillVoids and calculateRects walk.
        Collections.sort(devices);
    }

    /**
     * Returns early when the panel is empty, leaving rectList as it was.
     */
    public void fillVoids(){
        if (devices.size() == 0) {
            return;
        }

        long lastEndByte = 0;
        String voidDeviceName = VOID_REGION_PREFIX;
        int cnt = 0;
        List<MemoryDevice> voidDevices = new LinkedList<MemoryDevice>();
        for (IMemoryDevice device : devices) {
            long startByte = device.getBaseAddr();
            // lastEndByte is base plus span of the previous device, and the first device never
            // opens a gap; after base 0x0 span 0x100, a device at 0x200 gives a gap from 0x101
            // with width 0xFF.
            if ((lastEndByte > 0) && (startByte > lastEndByte + 1)) {
                // Gap devices are named with the prefix plus a running counter from 0.
                voidDeviceName = VOID_REGION_PREFIX + cnt++;
                long start = lastEndByte + 1;
                long width = startByte - start;
                MemoryDevice voidDevice = new MemoryDevice(voidDeviceName, start, width);
                voidDevices.add(voidDevice);
            }
            lastEndByte = startByte + device.getSpan();
        }
        // Gaps are collected first and added afterwards because addDevice modifies devices.
        for (MemoryDevice device : voidDevices) {
            addDevice(device);
        }
        Collections.sort(devices);

        // rectList is rebuilt only here, so it matches devices only once fillVoids has run.
        calculateRects();
    }


    /**
     * Gives each device a height of 15 px plus its span's share of 200 px, and a position scaled
     * by its offset from minAddress, then removes overlaps and gaps between bands.
     */
    private void calculateRects() {
        int startY = 0;
        int lastEndY = 0;
        int size = devices.size();
        // Positions are scaled to 15 px per device; heights use the separate 200 px extra.
        int MIN_HEIGHT = size * MIN_DEVICE_PIX_HEIGHT;
        int EXTRA = 200;
        rectList.clear();

        for (IMemoryDevice device : devices) {
            // First determine the height
            long byteSize = device.getSpan();
            double percentTotalSpan = (double)(byteSize)/(double)totalByteSpan;
            // A device covering a quarter of totalByteSpan gets 0.25 × 200 + 15 = 65 px.
            int height = (int)(percentTotalSpan * EXTRA) + MIN_DEVICE_PIX_HEIGHT;

            // Determine the startY
            long startByte = device.getBaseAddr() - minAddress;
            startY = (int)((double)MIN_HEIGHT * (double)startByte/(double)totalByteSpan);

            // When the scaled start would overlap the previous band, this band starts one pixel
            // below its end instead.
            if (startY < lastEndY) {
                startY = lastEndY + 1;
            }
            lastEndY = startY + height;

            Rectangle rect = new Rectangle();
            rect.x = 0;
            rect.width = 0;
            rect.y = startY;
            rect.height = height;

            rectList.add(rect);
        }

        // Total height taken by all rectangles
        preferredHeight = lastEndY + 1;

        // Stretch each rectangle down to the start of the next one
        for (int i = 0;i < rectList.size() - 1;i++) {
            Rectangle r1 = rectList.get(i);
            Rectangle r2 = rectList.get(i+1);
            // The last rectangle keeps its computed height.
            r1.height = r2.y - r1.y;
        }

        if (reverseOrder) {
             for (Rectangle r : rectList) {
                 // Each band is mirrored within preferredHeight; with preferredHeight 300, a band
                 // at y 0 of height 65 moves to y 234.
                 r.y = preferredHeight - (r.y + r.height + 1);
             }
        }

        setPreferredSize(new Dimension(maxTextWidth,preferredHeight));
    }

    /**
     * Clears the devices and address range; rectList and the preferred size stay as they were
     * until fillVoids runs again.
     */
    public void removeDevices() {
        devices.clear();
        minAddress = Long.MAX_VALUE;
        maxAddress = Long.MIN_VALUE;
        totalByteSpan = 0;
    }

    public void setCpuMasterGroup(SopcMasterGroup cpuMasterGroup) {
        this.cpuMasterGroup = cpuMasterGroup;
    }
}
