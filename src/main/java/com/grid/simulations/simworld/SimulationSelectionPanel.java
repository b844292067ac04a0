package com.grid.simulations.simworld;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The panel that allows for viewing of information about agents that are clicked on. The view from the
 * simulation environment will be drawn by the environments 'paint' method based off of the agents agentState
 * that is placed in this class when it is selected.
 *
 * If the agent is deleted or created then uipdating agents must be done:
 * This can't be done by polling every clock cycle as that would produce way too much overhead
 * therefore the data table below must watch for deleted agents or new agents and update accordingly.
 *
 * This class includes all methods required to add or delte new Table Panels from the selection view
 *
 */
public class SimulationSelectionPanel
{
	//The agents that are currently selected
	ArrayList<GraphicsAgent> selectedAgents;

        
        //For when i'm lazy
        SimulationFrame frame;
	
	//As panels will be inserted serially into this JPanel they can be toosed into the array (no need to remember individual indexes, better laziness)
	ArrayList<SimulationFieldEditor> tables;
	
	//A true state means the simulation is stopped
	boolean editingMode = false;
	
	//The panel that holds the tables
	private JPanel panel;
	
	public static final int TABLE_HEIGHT = 380;
	private int TABLE_WIDTH = 0;
	
	int currentStep = -1;
	
	public SimulationSelectionPanel(SimulationFrame f)
	{
		selectedAgents = new ArrayList<GraphicsAgent>();
		tables = new ArrayList<SimulationFieldEditor>();
		frame = f;
		panel = frame.getAgentInfoPanel();
	}
	

	
	//This method will be called when the repaint method is called to "intercept" it
	public void paint(Graphics g)
	{	
		//For each index, check if the agent attached is still being referenced
		//If not, then remove the agent's table and add it again
		for(int i = 0; i < tables.size(); i++)
		{
			GraphicsAgent ga = tables.get(i).getAgent();
			// A table is rebuilt only when its stored agent and the one from getAgent disagree on
			// cycle number or ID. The rebuilt table is appended at the end of tables, not put back
			// at index i.
			if(!(tables.get(i).agent.agentState.getCycleNumber() == ga.agentState.getCycleNumber()) || !ga.agentID.equals(tables.get(i).agent.agentID))
			{
				// Removal must come first, because addAgent does nothing for an agent still in
				// selectedAgents.
				removeAgent(ga);
				addAgent(ga);
			}
		}
		
		for(int i = 0; i < tables.size(); i++)
		{
		}
		
	}
	
	//Call when updating each cycle (always in this case when SimWorld)
	public void updatePeriodicTables(int newStep)
	{
		//Update each table with the new step

		for(SimulationFieldEditor sfe : tables)
			sfe.updateTable(newStep);
	}
	
	//Call when updating anything ASIDE FROM each cycle (all static calls)
	public void updateInitialTables()
	{
		//Update each table with its initial data

		for(SimulationFieldEditor sfe : tables)
			sfe.updateInitialData();
	}
	
	
	//Tells the panel that editing is to begin as the simulation is stopped
	public void enterEditingMode()
	{
		// The mode is kept so that tables added later start in the same state through
		// addFieldEditor.
		editingMode = true;
		for(int i = 0; i < tables.size(); i++) tables.get(i).setEditingMode(true);
	}
	
	//Tells the panel that editing is NOT to begin as the simulation is running
	public void exitEditingMode()
	{
		editingMode = false;
		for(int i = 0; i < tables.size(); i++) tables.get(i).setEditingMode(false);
	}
	
	
	public ArrayList<GraphicsAgent> getSelectedAgents()
	{
		return selectedAgents;
	}
	public void setSelectedAgents(ArrayList<GraphicsAgent> agents)
	{
		// This replaces the list only, and the existing tables are left as they are.
		selectedAgents = agents;
	}
	
	//Adds a field editor for the agent if it is not already selected
	public void addAgent(GraphicsAgent ga)
	{
		//The width of the table should be equal to the panel width
		TABLE_WIDTH = panel.getWidth();
		
		//If the agent is not already in the list then add it
		if(!selectedAgents.contains(ga))
		{
			selectedAgents.add(ga);

			addFieldEditor(new SimulationFieldEditor(ga, this, panel), false);
		}
	}
	
	/**
	 * When removed is false, sfe is appended to tables. When it is true, sfe must already be in
	 * tables and is put back in the panel under its current index; if it is not there, indexOf
	 * gives -1 and the name becomes "table-1".
	 */
	public void addFieldEditor(SimulationFieldEditor sfe, boolean removed)
	{
		assert sfe != null;
		int y;
		if(!removed)
		{
			tables.add(sfe);
			y = tables.size() - 1;
			tables.get(y).setVisible(true);
			tables.get(y).setEditingMode(editingMode);
			// The component name carries the table's index at the moment it is added.
			panel.add("table" + y, sfe);
		}
		else
		{
			y = tables.indexOf(sfe);
			sfe.setVisible(true);
			sfe.setEditingMode(editingMode);
			panel.add("table" + y, sfe);
		}
	}
	
	/**
	 * This moves the agent's table into its own 400x300 always-on-top window titled with the agent
	 * ID. The table stays in tables and the agent stays in selectedAgents, so updates still reach
	 * it.
	 */
	public void popOutAgent(GraphicsAgent ga)
	{
		if(selectedAgents.contains(ga))
		{
			for(int j = 0; j < tables.size(); j++)
			{
				if(tables.get(j).getAgent() == ga)
				{
					panel.remove(tables.get(j));
					JFrame inf = new JFrame();
					inf.setPreferredSize(new Dimension(400, 300));
					inf.setSize(new Dimension(400, 300));
					inf.setLocationRelativeTo(panel);
					inf.add(tables.get(j));
					inf.setVisible(true);
					inf.setAlwaysOnTop(true);
					inf.setTitle(ga.agentID);
					
					tables.get(j).poppedOutToFrame(inf);
				}
			}
			frame.repaint();
		}
	}
	
	/**
	 * The table is found by identity (==), while the selection check uses equals. The agent is
	 * deselected before its table leaves the panel and the list.
	 */
	public void removeAgent(GraphicsAgent ga)
	{
		if(selectedAgents.contains(ga))
		{
			for(int j = 0; j < tables.size(); j++)
			{
				if(tables.get(j).getAgent() == ga)
				{
					ga.setSelected(false);
					panel.remove(tables.get(j));
					tables.remove(j);
				}
			}
			selectedAgents.remove(ga);
			frame.repaint();
		}
	}
	
	/**
	 * This empties the whole panel, not only the tables, and unlike removeAgent it does not
	 * repaint.
	 */
	public void removeAllAgents()
	{
		panel.removeAll();
		tables.clear();
		for(GraphicsAgent ga : selectedAgents) ga.setSelected(false);
		selectedAgents.clear();
	}
	
	
	//Allow the mouse to interact with drawn components
	public void mouseMovement(int mouseX, int mouseY)
	{
		GraphicsAgent under = agentAt(mouseX, mouseY);
		boolean changed = false;
		for(GraphicsAgent ga : frame.simulation.getGraphicsAgents())
		{
			if(ga.isHighlighted() != (ga == under))
			{
				ga.setHighlighted(ga == under);
				changed = true;
			}
		}
		if(changed) frame.repaint();
	}
	
	//On click allow the mouse to interact with drawn components
	public void mouseClick(int mouseX, int mouseY)
	{
		GraphicsAgent under = agentAt(mouseX, mouseY);
		if(under != null)
		{
			under.setSelected(true);
			addAgent(under);
			frame.repaint();
		}
	}
	
	//The agent drawn at this point of the simulation panel, the topmost one when they overlap
	GraphicsAgent agentAt(int mouseX, int mouseY)
	{
		GraphicsAgent found = null;
		for(GraphicsAgent ga : frame.simulation.getGraphicsAgents())
		{
			if(ga.getPath().getPoints().isEmpty()) continue;
			Agent2DStateMotionPath.Agent2DPoint p = ga.getPath().get(frame.simulation.getCurrentStep());
			double x = (p.getX() - ga.displayOffsetX) * ga.displayScaleWidth;
			double y = (p.getY() - ga.displayOffsetY) * ga.displayScaleHeight;
			double radius = ga.displaySize * ga.displayScale / 2;
			if(Math.abs(mouseX - x) <= radius && Math.abs(mouseY - y) <= radius) found = ga;
		}
		return found;
	}
	
	
}
