/*
 * Registers the insertion program node with the URCap framework. It gives the node a fixed id and
 * title and forbids child nodes. It builds each view with a style chosen from the robot software's
 * major version, and builds each node contribution bound to that view and its data model.
 */
package com.renrinex.BotaFTInterface.impl.program;

import com.renrinex.BotaFTInterface.impl.Style;
import com.renrinex.BotaFTInterface.impl.V3Style;
import com.renrinex.BotaFTInterface.impl.V5Style;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class InsertionService implements
		SwingProgramNodeService<InsertionProgramNodeContribution, InsertionProgramNodeView> {

	@Override
	public String getId() {
		// A fixed identifier that distinguishes this node type from other program node services.
		return "botaInsertionNode";
	}

	@Override
	public void configureContribution(final ContributionConfiguration configuration) {
		// The insertion node is a leaf, so no nodes can be placed beneath it in a program.
		configuration.setChildrenAllowed(false);
	}

	@Override
	public String getTitle(final Locale locale) {

		// The locale is ignored, so every language shows the same title.
		return "FTS: Insertion";
	}

	@Override
	public InsertionProgramNodeView createView(final ViewAPIProvider apiProvider) {

		SystemAPI systemAPI = apiProvider.getSystemAPI();

		Style style;
		// Major version 5 or above picks V5Style, and anything lower picks V3Style; for example,
		// version 3 software gets V3Style.
		if (systemAPI.getSoftwareVersion().getMajorVersion() >= 5) {
			style = new V5Style();
		} else {
			style = new V3Style();
		}

		return new InsertionProgramNodeView(apiProvider, style);
	}

	@Override
	public InsertionProgramNodeContribution createNode(final ProgramAPIProvider apiProvider,
			final InsertionProgramNodeView view, final DataModel model, final CreationContext context) {
		// The view created above is passed in, so each contribution holds the same view that
		// displays it.
		return new InsertionProgramNodeContribution(apiProvider, view, model, context);
	}
}
